/*
 * On confirm, saves the "don't remind" choice the same way as cancel, then starts the root check
 * and reboot off the main thread.
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class ReloadConfirmListener implements CheckBoxDialog.ConfirmListener {
	final InstalledAppAdapter adapter;

	ReloadConfirmListener(InstalledAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResult(boolean checked) {
		AppPrefs.setHitActiveModule(adapter.context, !checked);
		adapter.reloadInBackground();
	}
}
