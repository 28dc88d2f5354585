/*
 * Applies the tutorial request's result to an AppTeachFragment by writing straight into its
 * package-visible views and adapter field. A first success builds the adapter, swaps the loading
 * and scroll views for the list, pads the list and restores the shared offset from
 * AppDetailActivity.lastScrollY. A failure response shows the no-data hint. An error before the
 * first load shows a prompt chosen by connectivity. onSuccess just forwards to handleResponse, and
 * a null response changes nothing.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.AppTeachAdapter;
import com.pelvenix.xposedstore.http.AppTeachResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppTeachModel;
import com.pelvenix.xposedstore.util.ListViewUtils;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

/**
 * Only the first successful response is applied; once an adapter exists, later ones are ignored.
 */
class AppTeachCallback extends SimpleCallback<AppTeachResponse> {

    final AppTeachFragment fragment;

    AppTeachCallback(AppTeachFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(AppTeachResponse response) {
        if (response != null) {
            if (response.isSuccess()) {
                List<AppTeachModel> data = response.getTeachList();
                if (fragment.adapter == null) {
                    // The adapter field doubles as the loaded flag that both this check and
                    // onError read.
                    fragment.adapter = new AppTeachAdapter(fragment.activity, data);
                    fragment.listView.setAdapter(fragment.adapter);

                    fragment.loadingView.setVisibility(View.GONE);
                    // After this swap, getScrollPosition and scrollToPosition work on the list
                    // rather than the scroll view.
                    fragment.scrollView.setVisibility(View.GONE);
                    fragment.listView.setVisibility(View.VISIBLE);

                    // The footer padding must be added before restoring the shared offset, or the
                    // list can't scroll that far.
                    int height = ListViewUtils.measureListHeight(fragment.listView, 0,
                            fragment.listView.getAdapter().getCount());
                    fragment.addBottomPadding(height);
                    // scrollToPosition does nothing when the list is already within 5 px of this
                    // offset.
                    fragment.scrollToPosition(AppDetailActivity.lastScrollY);
                }
            } else {
                // A failure response shows the no-data hint whatever was loaded before.
                fragment.loadingView.setFailImageResource(R.drawable.no_data_common);
                fragment.loadingView.showHint(R.string.no_data);
            }
        }
    }

    /**
     * Errors after the first load change nothing.
     */
    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        // 首次加载失败
        if (fragment.adapter == null) {
            fragment.listView.setVisibility(View.GONE);

            // With no network the action leads to system settings through onClickForRetry;
            // otherwise the action reloads the same request.
            if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(fragment.activity)) {
                fragment.loadingView.setFailImageResource(R.drawable.no_network);
                fragment.loadingView.showRetry(R.string.loading_no_network);
                fragment.loadingView.showAction(R.string.setting_network);
            } else {
                fragment.loadingView.setFailImageResource(R.drawable.network_error);
                fragment.loadingView.showRetry(R.string.ptrl_refresh_fail);
                fragment.loadingView.showAction(R.string.retry);
            }
        }
    }

    @Override
    public void onSuccess(AppTeachResponse result) {
        handleResponse(result);
    }
}
