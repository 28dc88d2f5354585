/*
 * On every change, writes the switch state straight to AppPrefs as the automatic-update-on-Wi-Fi
 * setting; nothing else in the activity is updated.
 */
package com.pelvenix.xposedstore;

import android.widget.CompoundButton;

import com.pelvenix.xposedstore.util.AppPrefs;

class ThirdSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final MgSettingActivity activity;

	ThirdSwitchListener(MgSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPrefs.setUpdateAutoInWifi(activity, isChecked);
	}
}
