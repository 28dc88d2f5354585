/*
 * Retry action for a failed framework query: any click calls MainActivity's requestFrameUpdate
 * through the callback's activity.
 */
package com.pelvenix.xposedstore;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final FrameUpdateCallback callback;

    RetryClickListener(FrameUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.requestFrameUpdate();
    }
}
