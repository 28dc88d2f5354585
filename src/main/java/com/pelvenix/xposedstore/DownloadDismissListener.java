package com.pelvenix.xposedstore;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
    final boolean isFrameUpdate;

    DownloadDismissListener(MainActivity activity, boolean isFrameUpdate) {
        super();
        this.activity = activity;
        this.isFrameUpdate = isFrameUpdate;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // isFrameUpdate false ends the frame_update_dialog page, and true ends the
        // frame_download_dialog page.
        if (!isFrameUpdate) {
            MobclickAgent.onPageEnd(activity.getString(R.string.frame_update_dialog));
        } else {
            MobclickAgent.onPageEnd(activity.getString(R.string.frame_download_dialog));
        }
    }
}
