/*
 * Handles the reply of an app update check for MainActivity. On a successful reply it caches the
 * returned version, which may be null, and records the check time. It then asks the activity to
 * offer the update only when the server's version code is higher than the installed one. A failed
 * reply clears the cached version, and a null reply or a transport error changes nothing.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.http.AppUpdateResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppNewVersion;

class AppUpdateCallback2 extends SimpleCallback<AppUpdateResponse> {
	final MainActivity activity;

    AppUpdateCallback2(MainActivity activity) {
        this.activity = activity;
    }

    public void handleUpdate(AppUpdateResponse result) {
        if (result != null) {
            if (result.isSuccess()) {
                AppNewVersion newVersion = result.getAppUpdate();
                // The version is cached before the null check, so a successful reply with no
                // update stores null.
                ConfigCache.saveAppVersion(activity, newVersion);
                AppPrefs.setCheckUpdateTime(activity,
                        System.currentTimeMillis());
                // Example: server code 12 against installed code 11 calls checkAppUpdate; 11
                // against 11 stays silent.
                if (newVersion != null
                        && newVersion.getNewVersionCode() > NetworkUtils
                        .getVersionCode(activity)) {
                    activity.checkAppUpdate(newVersion);
                }
            } else {
                // The check time is not updated on this path.
                ConfigCache.saveAppVersion(activity, null);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onSuccess(AppUpdateResponse result) {
        handleUpdate(result);
    }
}
