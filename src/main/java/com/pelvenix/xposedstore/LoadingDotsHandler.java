package com.pelvenix.xposedstore;

import android.os.Handler;
import android.os.Message;

/**
 * Cycles the dots text through 1, 2, 3, 1 every 300 ms. msg.what is the dot count, and any other
 * value shows three.
 */
class LoadingDotsHandler extends Handler {
    final SettingUserFbActivity activity;

    LoadingDotsHandler(SettingUserFbActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int i = msg.what;
        if (i == 1) {
            activity.uploadingDotText.setText(".");
        } else if (i == 2) {
            activity.uploadingDotText.setText("..");
        } else {
            activity.uploadingDotText.setText("...");
        }
        i++;
        i = (i > 3) ? 1 : i;
        // Rescheduling continues only while uploadEnded is false and the screen is open; returning
        // here ends the cycle.
        if (activity.uploadEnded || activity.isFinishing()) {
            return;
        }
        sendEmptyMessageDelayed(i, 300);
    }
}
