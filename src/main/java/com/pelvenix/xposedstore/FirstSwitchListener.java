/*
 * On every change, writes the switch state straight to AppPrefs as the
 * auto-delete-package-after-install setting; nothing else in the activity is updated.
 */
package com.pelvenix.xposedstore;

import android.widget.CompoundButton;

import com.pelvenix.xposedstore.util.AppPrefs;

class FirstSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final MgSettingActivity activity;

	FirstSwitchListener(MgSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPrefs.setAutoDeletePkgAfterInstalled(activity, isChecked);
	}
}
