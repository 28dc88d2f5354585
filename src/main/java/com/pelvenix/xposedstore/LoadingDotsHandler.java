/*
 * Animates the uploading dots on the feedback screen. Each message's what value is the number of
 * dots to draw, and the handler reschedules itself with the next count every 300 ms.
 */
package com.pelvenix.xposedstore;

import android.os.Handler;
import android.os.Message;

class LoadingDotsHandler extends Handler {
    final SettingUserFbActivity activity;

    LoadingDotsHandler(SettingUserFbActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int dots = msg.what;
        // Any value other than 1 or 2 draws three dots. The count then advances and wraps: what 3
        // shows "..." and schedules 1, and what 1 schedules 2.
        if (dots == 1) {
            activity.uploadingDotText.setText(".");
        } else if (dots == 2) {
            activity.uploadingDotText.setText("..");
        } else {
            activity.uploadingDotText.setText("...");
        }
        dots++;
        dots = (dots > 3) ? 1 : dots;
        // Rescheduling continues only while uploadEnded is false and the screen is open; returning
        // here ends the cycle.
        if (activity.uploadEnded || activity.isFinishing()) {
            return;
        }
        sendEmptyMessageDelayed(dots, 300);
    }
}
