/*
 * Passes xUtils download events for the framework zip to its FrameInstaller: progress and errors
 * become snackbar text, and the finished file goes to onDownloaded for the MD5 check and flashing.
 */
package com.pelvenix.xposedstore.install;

import android.support.design.widget.Snackbar;

import com.pelvenix.xposedstore.R;

import org.xutils.common.Callback;

import java.io.File;

class FrameDownloadCallback implements Callback.ProgressCallback<File> {
    final FrameInstaller installer;

    FrameDownloadCallback(FrameInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // A total of zero or less means the size is unknown and would divide by zero, so nothing
        // is shown then; 3 MB of 12 MB shows 25.
        if (isDownloading && total > 0) {
            installer.show(installer.context.getString(R.string.installer_downloading,
                    (int) (current * 100 / total)), Snackbar.LENGTH_INDEFINITE);
        }
    }

    @Override
    public void onSuccess(File result) {
        installer.onDownloaded(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A failed download only shows a message; nothing is stored with AppPrefs and no retry is
        // made.
        installer.show(installer.context.getString(R.string.installer_download_fail), Snackbar.LENGTH_LONG);
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
