/*
 * On cancel, saves whether the reboot dialog should appear again. A checked "don't remind" box
 * stores false, so later toggles show only a toast.
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

class ReloadCancelListener implements CheckBoxDialog.CancelListener {
	final InstalledAppAdapter adapter;

	ReloadCancelListener(InstalledAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResult(boolean checked) {
		AppPrefs.setHitActiveModule(adapter.context, !checked);
	}
}
