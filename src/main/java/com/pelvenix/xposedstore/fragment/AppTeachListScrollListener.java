/*
 * Feeds the tutorial list's scroll position to the detail screen's collapsing header as a pixel
 * offset.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.pelvenix.xposedstore.AppDetailActivity;

/**
 * Reports the list's scroll offset to the host and stores it in lastScrollY so other tabs can start
 * from it.
 */
class AppTeachListScrollListener implements AbsListView.OnScrollListener {

    final AppTeachFragment fragment;

    AppTeachListScrollListener(AppTeachFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Example: with row 0 first and a top of −80 it reports 80, and a missing child reports 0.
     * When the first visible item is 1 or 2 it reports headerHeight; from item 3 on, nothing is
     * stored or reported.
     */
    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Without a scrollCallback, nothing is stored either.
        if (fragment.scrollCallback != null) {
            if (firstVisibleItem == 0) {
                int scrollY = 0;
                View v = fragment.listView.getChildAt(0);
                if (v != null) {
                    scrollY = -v.getTop();
                }
                AppDetailActivity.lastScrollY = scrollY;
                fragment.scrollCallback.onScrolled(scrollY);
            } else if (firstVisibleItem < 3) {
                AppDetailActivity.lastScrollY = AppDetailActivity.headerHeight;
                fragment.scrollCallback.onScrolled(AppDetailActivity.headerHeight);
            }
        }
    }
}
