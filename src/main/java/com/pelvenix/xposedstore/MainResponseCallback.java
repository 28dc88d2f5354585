/*
 * Turns the main screen's list response into UI state on the activity, for both the first load and
 * later load-more pages. The state lives on the activity. A null appAdapter means no app list has
 * been built yet, page counts loaded pages, and refreshing marks a pending load-more. A first
 * answer builds the banner, hot grid, category grid and app list, and later answers append to the
 * app list. Request errors go to onError, which offers a retry before the first load and otherwise
 * fails the pending load-more.
 */
package com.pelvenix.xposedstore;

import android.view.View;

import com.pelvenix.xposedstore.adapter.AppListAdapter;
import com.pelvenix.xposedstore.adapter.CategoryAdapter;
import com.pelvenix.xposedstore.adapter.HotAppAdapter;
import com.pelvenix.xposedstore.http.MainResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

class MainResponseCallback extends SimpleCallback<MainResponse> {

    final MainActivity activity;

    MainResponseCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A null response is ignored. A successful one takes the first-load branch while appAdapter is
     * null and is otherwise treated as a load-more page. Either way the footer is turned off once
     * page reaches totalPage.
     */
    public void handleResponse(MainResponse response) {
        if (response != null) {
            if (response.isSuccess()) {
                int totalPage = response.getTotalPage();
                List<AppModel> appList = response.getCompetitiveList();
                // If a first answer has no apps, appAdapter stays null, so the next successful
                // answer takes this branch again and rebuilds every section.
                if (activity.appAdapter == null) {

                    // Top
                    List<TopicModel> topicList = response.getTopicList();
                    if (topicList != null && topicList.size() != 0) {
                        activity.bannerView.setBanners(topicList);
                        activity.bannerView.startAutoScroll();
                        activity.bannerRunning = true;
                    }

                    // hot
                    List<AppModel> hotList = response.getHotList();
                    if (hotList != null && hotList.size() != 0) {
                        List<AppModel> sublist;
                        // Shows at most the first four hot apps. A list of 6 yields indices 0 to
                        // 3, and a list of 3 is used whole. subList is a view backed by the
                        // response's own list.
                        if (hotList.size() > 4) {
                            sublist = hotList.subList(0, 4);
                        } else {
                            sublist = hotList;
                        }
                        activity.hotAdapter = new HotAppAdapter(activity, sublist, "7");
                        activity.hotGridView.setAdapter(activity.hotAdapter);
                        activity.addListener(activity.hotAdapter);
                    }

                    // categories
                    List<CategoryModel> categoryList = response.getCategoryList();
                    if (categoryList != null && categoryList.size() != 0) {
                        List<CategoryModel> sublist;
                        // Categories are cut the same way, to at most two.
                        if (categoryList.size() > 2) {
                            sublist = categoryList.subList(0, 2);
                        } else {
                            sublist = categoryList;
                        }
                        activity.categoryAdapter = new CategoryAdapter(activity, sublist);
                        activity.categoryGridView.setAdapter(activity.categoryAdapter);
                    }

                    // apps
                    if (appList != null && appList.size() != 0) {
                        activity.appAdapter = new AppListAdapter(activity, appList, "1");
                        activity.listView.setAdapter(activity.appAdapter);
                        activity.addListener(activity.appAdapter);
                    }

                    // load done
                    activity.loadingView.setVisibility(View.GONE);
                    activity.listView.setVisibility(View.VISIBLE);
                    // page becomes 1 here whether or not any apps arrived.
                    activity.page = 1;
                } else {
                    // A success with no pending load-more is ignored, so page stays where it was. A
                    // pending one ends also when the answer has no list, and the next one asks again.
                    if (activity.refreshing) {
                        if (appList != null) {
                            activity.appAdapter.appendItems(appList);
                            activity.appAdapter.notifyDataSetChanged();
                            activity.page++;
                        }
                        activity.listView.onLoadComplete();
                        activity.refreshing = false;
                    }
                }

                // With totalPage 3, page is 1 after the first load and 3 after two load-mores, so
                // the no-more-data notice shows and the footer is disabled. With totalPage 1 the
                // footer is disabled right after the first load, but no notice shows because page
                // is not above 1.
                if (activity.page >= totalPage) {
                    if (activity.page > 1) activity.listView.showNoMoreData();
                    activity.listView.setFooterEnabled(false);
                }
            } else {
                // A failed response shows the no-data view only before any page has loaded; a later
                // one fails a pending load-more, as a request error does.
                if (activity.page == 0) {
                    activity.loadingView.setFailImageResource(R.drawable.no_data_common);
                    activity.loadingView.showHint(R.string.no_data);
                } else if (activity.refreshing) {
                    activity.listView.setLoadFailed();
                    activity.refreshing = false;
                }
            }
        }
    }

    @Override
    public void onError(Throwable e, boolean isOnCallback) {
        // Before any app list exists, the list is hidden and the loading view offers a retry. It
        // pairs that retry with a network-settings action when no network type is reported, and
        // with a plain retry action otherwise.
        if (activity.appAdapter == null) {
            activity.listView.setVisibility(View.GONE);
            if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(activity)) {
                activity.loadingView.setFailImageResource(R.drawable.no_network);
                activity.loadingView.showRetry(R.string.loading_no_network);
                activity.loadingView.showAction(R.string.setting_network);
            } else {
                activity.loadingView.setFailImageResource(R.drawable.network_error);
                activity.loadingView.showRetry(R.string.ptrl_refresh_fail);
                activity.loadingView.showAction(R.string.retry);
            }
        } else {
            // After that only a pending load-more is failed. An error with nothing pending leaves
            // the list as it is.
            if (activity.refreshing) {
                activity.listView.setLoadFailed();
                activity.refreshing = false;
            }
        }
    }

    @Override
    public void onSuccess(MainResponse result) {
        // Every successful HTTP result, null included, goes through handleResponse.
        handleResponse(result);
    }

}
