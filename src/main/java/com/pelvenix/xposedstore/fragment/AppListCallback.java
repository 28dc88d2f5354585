/*
 * Applies each app-list HTTP result to its AppListFragment by writing the fragment's
 * package-private fields directly. The first successful answer builds the adapter, shows the list
 * and sets page to 1. After that, a successful answer only matters while the fragment has
 * loadingMore set: it appends the items and advances page. The fragment sets loadingMore before a
 * load-more request, and this callback clears it on each kind of answer or error. Once page
 * reaches the server's totalPage, the load-more footer is turned off.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.AppListAdapter;
import com.pelvenix.xposedstore.http.AppResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

class AppListCallback extends SimpleCallback<AppResponse> {

    final AppListFragment fragment;

    AppListCallback(AppListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called from onSuccess; a null response leaves every field and view as it was.
     */
    public void handleResponse(AppResponse response) {
        if (response != null) {
            if (response.isSuccess()) {
                int totalPage = response.getTotalPage();
                List<AppModel> appList = response.getAppList();
                // 首次加载
                if (fragment.adapter == null) {
                    String listCode = fragment.getListCode();
                    // The adapter gets the first page and the list code from getListCode, for
                    // example "7" for the hot list.
                    fragment.adapter = new AppListAdapter(fragment.activity, appList, listCode);
                    fragment.listView.setAdapter(fragment.adapter);
                    // Registered with the host activity as a listener; AppListFragment.onDetach
                    // removes it again.
                    fragment.activity.addListener(fragment.adapter);

                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.listView.setVisibility(View.VISIBLE);

                    // 下一页从1开始取
                    fragment.page = 1;
                } else if (fragment.loadingMore && appList != null) {
                    fragment.adapter.appendItems(appList);
                    fragment.adapter.notifyDataSetChanged();

                    fragment.listView.onLoadComplete();
                    fragment.loadingMore = false;

                    // page counts the pages received: 1 after the first load, 2 after the first
                    // successful load-more, and so on.
                    fragment.page++;
                } else if (fragment.loadingMore) {
                    // A load-more answered without a list ends, and the next one asks again.
                    fragment.listView.onLoadComplete();
                    fragment.loadingMore = false;
                }

                // Example: with totalPage 3, page reaches 3 after two load-mores, so the
                // no-more-data row shows and the footer is turned off. With totalPage 1, the
                // footer goes off right after the first load and no such row is shown.
                if (fragment.page >= totalPage) {
                    if (fragment.page > 1) {
                        fragment.listView.showNoMoreData();
                    }
                    fragment.listView.setFooterEnabled(false);
                }
            } else {
                // A failure response shows a hint only while nothing has loaded (page 0); a later
                // one fails a pending load-more, as a request error does, and keeps the list.
                if (fragment.page == 0) {
                    if (fragment.listType == AppListFragment.AppListType.FRG_SEARCH_APP) {
                        fragment.loadingView.setFailImageResource(R.drawable.no_search_data);
                        fragment.loadingView.showHint(R.string.load_no_search_data);
                    } else {
                        fragment.loadingView.setFailImageResource(R.drawable.no_data_common);
                        fragment.loadingView.showHint(R.string.no_data);
                    }
                } else if (fragment.loadingMore) {
                    fragment.listView.setLoadFailed();
                    fragment.loadingMore = false;
                }
            }
        }
    }

    /**
     * Before any list exists (adapter still null), the list is hidden and a retry screen chosen by
     * network state is shown. Once a list exists, only a pending load-more is marked failed and
     * the loaded items stay.
     */
    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        // 首次加载应用列表失败
        if (fragment.adapter == null) {
            fragment.listView.setVisibility(View.GONE);

            // With no network the retry screen offers the network-settings action text; otherwise
            // it offers a plain retry.
            if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(fragment.activity)) {
                fragment.loadingView.setFailImageResource(R.drawable.no_network);
                fragment.loadingView.showRetry(R.string.loading_no_network);
                fragment.loadingView.showAction(R.string.setting_network);
            } else {
                fragment.loadingView.setFailImageResource(R.drawable.network_error);
                fragment.loadingView.showRetry(R.string.ptrl_refresh_fail);
                fragment.loadingView.showAction(R.string.retry);
            }
        } else {
            if (fragment.loadingMore) {
                fragment.listView.setLoadFailed();

                fragment.loadingMore = false;
            }
        }
    }

    @Override
    public void onSuccess(AppResponse result) {
        handleResponse(result);
    }
}
