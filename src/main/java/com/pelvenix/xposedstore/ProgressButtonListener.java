/*
 * Forwards a progress-button click to the version-update holder's performStateAction; the click
 * path uses only the holder, not the stored activity.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.view.ProgressButton;

class ProgressButtonListener implements ProgressButton.OnProgressButtonListener {
    final MgVersionInfoActivity.VersionUpdateHolder holder;
    final MgVersionInfoActivity activity;

    ProgressButtonListener(MgVersionInfoActivity.VersionUpdateHolder holder, MgVersionInfoActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick() {
        holder.performStateAction();
    }
}
