/*
 * Finishes a feedback submission for SettingUserFbActivity. A successful response shows a long
 * toast and closes the screen. An unsuccessful response and a request error both go through
 * showSendFailure.
 */
package com.pelvenix.xposedstore;

import android.widget.Toast;
import com.pelvenix.xposedstore.http.CommonResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;

class FeedbackSubmitCallback extends SimpleCallback<CommonResponse> {
    final SettingUserFbActivity activity;

    FeedbackSubmitCallback(SettingUserFbActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleFeedbackResponse(CommonResponse response) {
        if (response.isSuccess()) {
            Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        } else {
            // Both failure paths share showSendFailure, so a refused submission and a failed
            // request look the same to the user.
            activity.showSendFailure();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        activity.showSendFailure();
    }

    @Override
    public void onSuccess(CommonResponse response) {
        handleFeedbackResponse(response);
    }
}
