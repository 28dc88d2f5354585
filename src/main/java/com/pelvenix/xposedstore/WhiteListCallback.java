/*
 * Caches the whitelist from a successful server reply and records when it was fetched. Null or
 * failed replies and transport errors leave both the list and the check time unchanged.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.http.WhiteListResponse;

class WhiteListCallback extends SimpleCallback<WhiteListResponse> {
	final MainActivity activity;

    WhiteListCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void handleWhiteList(WhiteListResponse result) {
        if (result != null && result.isSuccess()) {
            // The list is saved before the time is stamped, so a recorded check time follows a
            // stored list.
            ListStorage.saveWhiteList(result.getWhiteList());
            AppPrefs.setCheckWhiteListTime(activity,
                    System.currentTimeMillis());
        }
    }

    /**
     * Errors are dropped, so the previous whitelist and check time stay in place.
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onSuccess(WhiteListResponse result) {
        handleWhiteList(result);
    }
}
