/*
 * Handles each comment-page response for AppCommentFragment, reading and writing the fragment's
 * adapter, page and loadingMore fields. The first success builds the adapter and swaps the loading
 * view for the list; later successes append only while a load-more is pending. Errors show a
 * full-page hint before the first page; after that they fail a pending load-more.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.CommentAdapter;
import com.pelvenix.xposedstore.http.AppCommentResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppCommentModel;
import com.pelvenix.xposedstore.util.ListViewUtils;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

class CommentCallback extends SimpleCallback<AppCommentResponse>
{
  final AppCommentFragment owner;

  CommentCallback(AppCommentFragment appCommentFragment)
  {
     owner=appCommentFragment;
  }

  public void handleResponse(AppCommentResponse appCommentResponse) {
    if (appCommentResponse != null) {
      if (appCommentResponse.isSuccess()) {
          int totalPage = appCommentResponse.getTotalPage();
          List<AppCommentModel> appCommentList = appCommentResponse.getAppCommentList();
          
          // A null adapter means no page has been shown yet, so this response becomes the initial
          // list.
          if (owner.commentAdapter == null) {
              owner.commentAdapter = new CommentAdapter(owner.host, appCommentList, owner.appDetail);
              owner.commentList.setAdapter(owner.commentAdapter);
              owner.loadingView.setVisibility(View.GONE);
              owner.scrollView.setVisibility(View.GONE);
              owner.commentList.setVisibility(View.VISIBLE);
              owner.page = 1;

              // Measured after the adapter is set so that padFooter's spacer fills only the space
              // the comments leave; the last header offset is then restored.
              int contentHeight = ListViewUtils.measureListHeight(owner.commentList);
              owner.padFooter(contentHeight);
              owner.scrollToPosition(AppDetailActivity.lastScrollY);
          } else if (owner.loadingMore && appCommentList != null) {
              owner.commentAdapter.appendItems(appCommentList);
              owner.commentAdapter.notifyDataSetChanged();
              owner.commentList.onLoadComplete();
              owner.loadingMore = false;
              owner.page++;
          } else if (owner.loadingMore) {
              // A load-more answered without a list ends, and the next one asks again.
              owner.commentList.onLoadComplete();
              owner.loadingMore = false;
          }
          // Paging stops once page reaches totalPage. With totalPage 1, the first page turns off
          // the footer silently; with totalPage 3, the third page also shows the no-more-data
          // footer.
          if (owner.page >= totalPage) {
            if (owner.page > 1) {
                owner.commentList.showNoMoreData();
            }
            owner.commentList.setFooterEnabled(false);
          }
      } else if (owner.page == 0 ) {
          owner.loadingView.setFailImageResource(R.drawable.no_data_common);
          owner.loadingView.showHint(R.string.no_comment);
      } else if (owner.loadingMore) {
          // A failure response to a load-more fails it, as a request error does.
          owner.commentList.setLoadFailed();
          owner.loadingMore = false;
      }
    }
  }

    @Override
	public void onError(Throwable ex, boolean isOnCallback)
  {
    // With no adapter the whole page shows the error, and the fragment's onClickForRetry handles
    // the loading view's action.
    if (owner.commentAdapter == null) {
		 owner.commentList.setVisibility(View.GONE);
		 NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(owner.host);
		 if(NetworkUtils.NetworkType.TYPE_NONE == networkType){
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
		// Once a page is shown, an error matters only to a pending load-more; otherwise the list
		// is left unchanged.
		if (owner.loadingMore) {
        	owner.commentList.setLoadFailed();
			owner.loadingMore = false;
		}
    }
  }

  @Override
public void onSuccess(AppCommentResponse r)
{
	handleResponse(r);
	
}

}
