/*
 * Click handler that passes a fixed frame and its download flag to MainActivity.onFrameReady.
 */
package com.pelvenix.xposedstore;

import android.view.View;

import com.pelvenix.xposedstore.model.FrameModel;

class FrameClickListener implements View.OnClickListener {
	final MainActivity activity;
    final FrameModel frame;
    /**
     * Captured at construction and passed through unchanged on every click.
     */
    final boolean download;

    FrameClickListener(MainActivity activity, FrameModel frame, boolean download) {
        this.activity = activity;
        this.frame = frame;
        this.download = download;
    }

    @Override
    public void onClick(View arg0) {
        activity.onFrameReady(frame, download);
    }
}
