/*
 * Posted by FrameUpdateCallback with a 1500 ms delay once a verified framework zip is on disk. It
 * shows the download-succeeded snackbar, then starts the frame installer.
 */
package com.pelvenix.xposedstore;

class DelayedInstallRunnable implements Runnable {
    final FrameUpdateCallback callback;

    DelayedInstallRunnable(FrameUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.snackbar.setText(R.string.frame_download_succeed);
        callback.activity.snackbar.show();
        callback.activity.frameDownloader.install();
    }
}
