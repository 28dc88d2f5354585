/*
 * Passes each scroll offset from the detail page's scroll view to the host's callback, storing it
 * in AppDetailActivity.lastScrollY for getScrollPosition to return before the views exist.
 */
package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.view.ListenerScrollView;

/**
 * 滚动监听器
 *
 */
/* package */class ScrollListener implements ListenerScrollView.OnScrollListener {

    /**
     * The callback is read from the fragment on each scroll, so one set later through
     * setScrollCallback still takes effect.
     */
    final AppDetailFragment fragment;

    ScrollListener(AppDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(int scrollY) {
        // 回调回去
        if (fragment.scrollCallback != null) {
            AppDetailActivity.lastScrollY = scrollY;
            // lastScrollY is updated only when a callback is set.
            fragment.scrollCallback.onScrolled(scrollY);
        }
    }
}
