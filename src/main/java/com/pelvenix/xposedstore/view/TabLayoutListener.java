/*
 * One-shot layout callback that scrolls the tab strip to the pager's current page once layout is
 * done.
 */
package com.pelvenix.xposedstore.view;

import android.view.ViewTreeObserver;

class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PagerSlidingTabStrip tabStrip;

    TabLayoutListener(PagerSlidingTabStrip strip) {
        this.tabStrip = strip;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this run only once, so later layouts don't snap the strip
        // back.
        tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        tabStrip.currentPosition = tabStrip.pager.getCurrentItem();
        // Offset 0 aligns the selected tab with no partial-scroll fraction.
        tabStrip.scrollToChild(tabStrip.currentPosition, 0);
    }
}
