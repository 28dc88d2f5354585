/*
 * Runnable that sends a white list GET request built from WhiteListParams and hands the reply to
 * the main screen's white list callback.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.http.WhiteListParams;

import org.xutils.x;

class WhiteListFetchTask implements Runnable {

    final MainActivity activity;

    WhiteListFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WhiteListParams wlp = new WhiteListParams();
        x.http().get(wlp, activity.whiteListCallback);
    }

}
