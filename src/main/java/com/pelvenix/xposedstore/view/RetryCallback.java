/*
 * Confirm action for the mobile-data warning. It starts the held download task and then clears the
 * mobile-net hint preference.
 */
package com.pelvenix.xposedstore.view;

import com.pelvenix.xposedstore.util.AppPrefs;

import org.xutils.ex.DbException;

//移动网络提示确认后开始下载
class RetryCallback implements CustomDialog.ConfirmListener {

    final UpdateDialog.ProgressHolder holder;

    RetryCallback(UpdateDialog.ProgressHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onConfirm() {
        try {
            holder.dialog.downloadManager.startDownload(holder.task);
        } catch (DbException e) {
        }
        // Runs even when startDownload throws, because the DbException is caught and dropped.
        AppPrefs.setHitMobileNet(holder.dialog.activity,false);
    }
}
