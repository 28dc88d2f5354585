/*
 * Runnable that first shows a frame-download success message in the main screen's snackbar, then
 * tells its frame downloader to install.
 */
package com.pelvenix.xposedstore;

class FrameDownloadSucceedTask implements Runnable {

    final MainActivity activity;

    FrameDownloadSucceedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.snackbar.setText(R.string.frame_download_succeed);
        activity.snackbar.show();
        activity.frameDownloader.install();
    }

}
