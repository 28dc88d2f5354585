/*
 * Ends a MobclickAgent page when a dialog closes, naming either the download dialog page or the
 * update dialog page by the flag fixed at construction.
 */
package com.pelvenix.xposedstore;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
    final boolean isDownload;

    DownloadDismissListener(MainActivity activity, boolean isDownload) {
        super();
        this.activity = activity;
        this.isDownload = isDownload;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // The dismissed dialog is not read; only isDownload picks the page name.
        if (!isDownload) {
            MobclickAgent.onPageEnd(activity.getString(R.string.frame_update_dialog));
        } else {
            MobclickAgent.onPageEnd(activity.getString(R.string.frame_download_dialog));
        }
    }
}
