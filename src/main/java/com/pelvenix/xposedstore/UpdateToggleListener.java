/*
 * Cancel handler for the frame install or update dialog. It stores the inverted checkbox in one of
 * two FrameStorage flags, chosen by the download field, and then shows the frame snackbar either
 * way.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.install.FrameStorage;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class UpdateToggleListener implements CheckBoxDialog.CancelListener {
	final MainActivity activity;
    final boolean download;
    final FrameModel frame;

    UpdateToggleListener(MainActivity activity, boolean download, FrameModel frame) {
        this.activity = activity;
        this.download = download;
        this.frame = frame;
    }

    @Override
    public void onResult(boolean checked) {
        // true writes the install-dialog flag and false writes the update-dialog flag.
        if (download) {
            FrameStorage.setShowInstallDialog(activity, !checked);
        } else {
            FrameStorage.setShowUpdateDialog(activity, !checked);
        }
        // Runs for both checkbox states, so cancelling still offers the frame action.
        activity.showFrameSnackbar(frame, download);
    }
}
