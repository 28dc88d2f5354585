package com.pelvenix.xposedstore.fragment;

import android.view.View;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.TopicAdapter;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.http.TopicResponse;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

/**
 * Handles topic page responses by writing TopicFragment's fields directly.
 */
class TopicCallback extends SimpleCallback<TopicResponse>
{
  final TopicFragment owner;

  TopicCallback(TopicFragment topicFragment)
  {
      owner=topicFragment;
  }

  public void handleResponse(TopicResponse topicResponse) {
    if (topicResponse != null) {
      if (topicResponse.isSuccess()) {
        int totalPage = topicResponse.getTotalPage();
        List<TopicModel> topicModelList = topicResponse.getTopicList();
        if (owner.adapter == null) {
          //the first time enter this branch to init list view
            owner.adapter = new TopicAdapter(owner.host, topicModelList);
            owner.topicList.setAdapter(owner.adapter);
            owner.loadingView.setVisibility(View.GONE);
            owner.topicList.setVisibility(View.VISIBLE);
            // page counts pages loaded. The next request asks for index 1.
            owner.page = 1;
        } else if (owner.loadingMore && topicModelList != null) {
          //to refresh list view and load complete when perform loading more operation
            owner.adapter.appendItems(topicModelList);
            owner.adapter.notifyDataSetChanged();
            owner.topicList.onLoadComplete();
            owner.loadingMore = false;
            owner.page++;
        } else if (owner.loadingMore) {
            // A load-more answered without a list ends, and the next one asks again.
            owner.topicList.onLoadComplete();
            owner.loadingMore = false;
        }
        // With totalPage of 0 or 1, load-more is disabled right after the first page.
        if (owner.page >= totalPage) {
            owner.topicList.setFooterEnabled(false);
        }
      } else {
        // A failed response is shown only before any page has loaded; a later one fails a
        // pending load-more, as a request error does.
        if (owner.page == 0 ) {
            owner.loadingView.setFailImageResource(R.drawable.no_data_common);
            owner.loadingView.showHint(R.string.no_data);
        } else if (owner.loadingMore) {
            owner.topicList.setLoadFailed();
            owner.loadingMore = false;
        }
      }
    }
  }

  /**
   * Before any data arrives, a full-screen error is shown. With no network it offers the settings
   * action.
   */
  @Override
	public void onError(Throwable ex, boolean isOnCallback)
  {
    if (owner.adapter == null) {
		 owner.topicList.setVisibility(View.GONE);
		 if(NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(owner.host)){
			 	owner.loadingView.setFailImageResource(R.drawable.no_network);
			 	owner.loadingView.showRetry(R.string.loading_no_network);
			 	owner.loadingView.showAction(R.string.setting_network);
        }else{
        	//retry
        	owner.loadingView.setFailImageResource(R.drawable.network_error);
        	owner.loadingView.showRetry(R.string.ptrl_refresh_fail);
        	owner.loadingView.showAction(R.string.retry);
	    }
    } else {
      // After data has loaded, only load-more failures are shown. Clearing the flag lets the next
      // attempt retry the same page.
      if (owner.loadingMore)
      {
          owner.topicList.setLoadFailed();
          owner.loadingMore = false;
      }
    }
  }

  @Override
public void onSuccess(TopicResponse r)
{
	handleResponse(r);
	
}

}
