/*
 * On every change, writes the switch state straight to AppPrefs as the download-only-on-Wi-Fi
 * setting; nothing else in the activity is updated.
 */
package com.pelvenix.xposedstore;

import android.widget.CompoundButton;

import com.pelvenix.xposedstore.util.AppPrefs;

class SecondSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final MgSettingActivity activity;

	SecondSwitchListener(MgSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPrefs.setDownloadOnlyInWifi(activity, isChecked);
	}
}
