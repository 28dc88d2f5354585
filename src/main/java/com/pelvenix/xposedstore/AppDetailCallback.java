/*
 * Handles the result of an app-detail request for AppDetailActivity. A successful response stores
 * the detail in the activity's model and binds it to the views. A failed response, or a request
 * error, switches the activity's loading view to a retry state. onSuccess forwards to
 * handleDetailResponse, while onError asks NetworkUtils for the current network type to choose
 * between a no-network screen and a generic-error screen.
 */
package com.pelvenix.xposedstore;

import android.view.View;

import com.pelvenix.xposedstore.http.AppDetailResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.util.NetworkUtils;

class AppDetailCallback extends SimpleCallback<AppDetailResponse> {
    final AppDetailActivity activity;

    AppDetailCallback(AppDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleDetailResponse(AppDetailResponse response) {
        // A null response is ignored, so the loading view keeps whatever state it already had.
        if (response == null) return;
        if (response.isSuccess()) {
            // The model field is assigned before bindModel, so the activity's stored detail and
            // the bound views agree.
            activity.model = response.getAppDetail();
            activity.bindModel(activity.model);
        } else {
            activity.loadingView.showRetry(R.string.load_failed_retry);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Hiding the content leaves only the loading view's failure image, message and action
        // button on screen.
        activity.contentView.setVisibility(View.GONE);
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(activity)) {
            activity.loadingView.setFailImageResource(R.drawable.no_network);
            activity.loadingView.showRetry(R.string.loading_no_network);
            activity.loadingView.showAction(R.string.setting_network);
        } else {
            activity.loadingView.setFailImageResource(R.drawable.network_error);
            activity.loadingView.showRetry(R.string.ptrl_refresh_fail);
            activity.loadingView.showAction(R.string.retry);
        }
    }

    @Override
    public void onSuccess(AppDetailResponse response) {
        handleDetailResponse(response);
    }
}
