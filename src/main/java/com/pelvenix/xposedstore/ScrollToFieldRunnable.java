/*
 * Scrolls the feedback screen's scroll view to a fixed vertical offset of 242 dp, converted to
 * pixels for the current display.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.DisplayUtil;

class ScrollToFieldRunnable implements Runnable {
    final SettingUserFbActivity activity;

    ScrollToFieldRunnable(SettingUserFbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.scrollTo(0, DisplayUtil.dpToPx(activity, 242.0F));
    }
}
