package com.pelvenix.xposedstore;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingUserFbActivity activity;

    KeyboardLayoutListener(SettingUserFbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        activity.mainLayout.getWindowVisibleDisplayFrame(r);

        // Height covered by the keyboard and system bars. For example, a 1920 px root with a
        // visible frame from 0 to 1000 gives 920.
        int heightDiff = activity.mainLayout.getRootView().getHeight() - (r.bottom - r.top);

        // Set once, from the first opening. With a 60 px status bar, 920 gives a picLimit of 860.
        if (activity.picLimit == 0 && heightDiff > activity.statusBarHeight) {
            activity.picLimit = heightDiff - activity.statusBarHeight;
        }

        // keyboardOpen makes each show and hide callback fire once per transition, not on every
        // layout pass.
        if (activity.keyboardOpen) {
            if (heightDiff <= activity.statusBarHeight) { //keyboard hiding detected (but we have to guess by status bar height)
                activity.keyboardOpen = false;
                activity.onKeyboardHidden();
            }
        } else {
            if (heightDiff > activity.statusBarHeight) { //keyboard opening detected (but we have to guess by status bar height)
                activity.keyboardOpen = true;
                activity.onKeyboardShown();
            }
        }
    }
}
