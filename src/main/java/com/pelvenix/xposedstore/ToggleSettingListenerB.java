/*
 * Confirm handler for a checkbox dialog that only stores the inverted checkbox state with
 * AppPrefs.setHitFrameNotActive.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

//B对话框的“再也不提醒”
class ToggleSettingListenerB implements CheckBoxDialog.ConfirmListener {
	final BaseActivity owner;

    ToggleSettingListenerB(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean checked) {
        // A checked box stores false and an unchecked box stores true.
        AppPrefs.setHitFrameNotActive(owner, !checked);
    }
}
