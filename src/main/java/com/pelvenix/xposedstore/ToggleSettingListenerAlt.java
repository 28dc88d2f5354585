/*
 * Cancel handler for the reboot prompt's checkbox dialog. It saves the inverted checkbox as the
 * prompt flag but, unlike ToggleSettingListener, does not start the root check.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class ToggleSettingListenerAlt implements CheckBoxDialog.CancelListener {
	final BaseActivity owner;

    ToggleSettingListenerAlt(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean checked) {
        AppPrefs.setHitActiveReboot(owner, !checked);
    }
}
