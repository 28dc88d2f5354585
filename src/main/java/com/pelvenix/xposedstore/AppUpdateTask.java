/*
 * Runnable that sends a GET request carrying the version code read for the activity, and passes
 * the answer to the main screen's app update callback.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.http.AppUpdateParams;
import com.pelvenix.xposedstore.util.NetworkUtils;

import org.xutils.x;

class AppUpdateTask implements Runnable {

    final MainActivity activity;

    AppUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUpdateParams params = new AppUpdateParams();
        params.setVersionCode(NetworkUtils.getVersionCode(activity));
        x.http().get(params, activity.appUpdateCallback);
    }

}
