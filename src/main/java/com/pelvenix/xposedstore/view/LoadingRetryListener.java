/*
 * Click handler that passes retry taps to the LoadingView's listener.
 */
package com.pelvenix.xposedstore.view;

import android.view.View;

class LoadingRetryListener implements View.OnClickListener {

    final LoadingView loadingView;

    LoadingRetryListener(LoadingView view) {
        this.loadingView = view;
    }

    @Override
    public void onClick(View v) {
        // The listener is read on every click, so one set after construction is still used; if it
        // is null the tap is ignored.
        if (loadingView.waitViewListener != null) {
            loadingView.waitViewListener.onClickForRetry(v);
        }
    }
}
