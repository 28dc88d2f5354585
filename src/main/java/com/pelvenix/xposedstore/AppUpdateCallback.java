/*
 * Completes a version check for MgVersionInfoActivity, and first dismisses any showing progress
 * dialog whichever way the request ends. A success stores the new version both on the activity and
 * in ConfigCache, then refreshes the version text. An unsuccessful response only shows a toast.
 */
package com.pelvenix.xposedstore;

import android.widget.Toast;
import com.pelvenix.xposedstore.http.AppUpdateResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.util.ConfigCache;

class AppUpdateCallback extends SimpleCallback<AppUpdateResponse> {
    final MgVersionInfoActivity activity;

    AppUpdateCallback(MgVersionInfoActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleUpdateResponse(AppUpdateResponse response) {
        // Dismissal comes before the null check, so a null response still clears the dialog.
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (response == null) return;
        if (response.isSuccess()) {
            activity.newVersion = response.getAppUpdate();
            ConfigCache.saveAppVersion(activity, activity.newVersion);
            activity.updateVersionText();
        } else {
            // An unsuccessful response is reported to the user as already being on the latest
            // version, not as an error.
            Toast.makeText(activity, "目前已是最新版本", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Errors only clear the dialog; nothing is shown to the user.
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(AppUpdateResponse response) {
        handleUpdateResponse(response);
    }
}
