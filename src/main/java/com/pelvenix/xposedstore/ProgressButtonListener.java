package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.view.ProgressButton;

class ProgressButtonListener implements ProgressButton.OnProgressButtonListener {
    final MgVersionInfoActivity.VersionUpdateHolder listener;
    final MgVersionInfoActivity activity;

    ProgressButtonListener(MgVersionInfoActivity.VersionUpdateHolder listener, MgVersionInfoActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // Each click is forwarded to the holder, and the holder's current state decides the
        // action.
        listener.performStateAction();
    }
}
