/*
 * Handles a tap on the footer: the footer is always reset, and a load-more request is made only if
 * none is already running.
 */
package com.pelvenix.xposedstore.view;

import android.view.View;

/**
 * PullToRefreshListView点击加载更多
 */
class PullRefreshClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    PullRefreshClickListener(PullToRefreshListView view) {
        listView = view;
    }

    @Override
    public void onClick(View v) {
        listView.resetFooter();
        if (listView.refreshListener != null && !listView.loadingMore) {
            // Set before the callback so further taps are ignored until something clears
            // loadingMore.
            listView.loadingMore = true;
            listView.refreshListener.onLoadMore();
        }
    }
}
