/*
 * Handles a click on one tab of PagerSlidingTabStrip: it notifies the strip's tab-click listener
 * when one is set, then moves the strip's pager to the stored tab position.
 */
package com.pelvenix.xposedstore.view;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final PagerSlidingTabStrip tabStrip;
    final int position;

    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.tabStrip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (tabStrip.onTabClickListener != null) {
            tabStrip.onTabClickListener.onTabClick(1);
        }
        // Selects this tab's page after any tab-click listener has been notified.
        tabStrip.pager.setCurrentItem(position);
    }
}
