/*
 * Confirm action of the Wi-Fi-only dialog. It turns off the Wi-Fi-only preference, then passes the
 * task or model list captured when the dialog was built to handleDownload, so later requests on
 * mobile data reach the mobile-data check.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;

import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.view.CustomDialog;

import java.util.List;

final class MobileDownloadCallback implements CustomDialog.ConfirmListener {
    final Context context;
    final DownloadManager manager;
    final DownloadTask task;
    final List models;

    MobileDownloadCallback(Context context, DownloadManager manager, DownloadTask task, List models) {
        this.context = context;
        this.manager = manager;
        this.task = task;
        this.models = models;
    }

    @Override
    public void onConfirm() {
        AppPrefs.setDownloadOnlyInWifi(context, false);
        DownloadHelper.handleDownload(manager, context, task, models);
    }
}
