/*
 * Confirm handler for MainActivity's framework install or update dialog. Based on needInstall, it
 * stores the checkbox choice for the install dialog or the update dialog, then continues with
 * onFrameReady just as if the dialog had been skipped.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.install.FrameStorage;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class FrameSwitchDialogListener implements CheckBoxDialog.ConfirmListener {
    final MainActivity activity;
    final boolean needInstall;
    final FrameModel model;

    FrameSwitchDialogListener(MainActivity activity, boolean needInstall, FrameModel model) {
        this.activity = activity;
        this.needInstall = needInstall;
        this.model = model;
    }

    @Override
    public void onResult(boolean checked) {
        if (needInstall) {
            // The stored flag is the inverse of the checkbox: checked means the dialog is not
            // shown again.
            FrameStorage.setShowInstallDialog(activity, !checked);
        } else {
            FrameStorage.setShowUpdateDialog(activity, !checked);
        }
        activity.onFrameReady(model, needInstall);
    }
}
