package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class ToggleSettingListener implements CheckBoxDialog.ConfirmListener {
	final BaseActivity owner;

    ToggleSettingListener(BaseActivity owner) {
        this.owner = owner;
    }

    /**
     * The stored flag is the inverse of the checkbox. The reboot starts whether or not the
     * box was checked.
     */
    @Override
    public void onResult(boolean checked) {
        AppPrefs.setHitActiveReboot(owner, !checked);
        owner.startRootCheck();
    }
}
