/*
 * Reacts to a module checkbox. It acts only on a real change against PackageStore: it reports the
 * change, saves the new flag, and tells the user how the change takes effect.
 */
package com.pelvenix.xposedstore.adapter;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.util.StatReporter;

class ReloadCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final InstalledAppAdapter adapter;
	final PackageInfo2 app;
	final int section;

	ReloadCheckedListener(InstalledAppAdapter adapter, PackageInfo2 app, int section) {
		this.adapter = adapter;
		this.app = app;
		this.section = section;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
								 boolean isChecked) {
		String pkg = app.pkgName;
		boolean wasActive = PackageStore.getInstance().isActive(pkg);
		// XOR is true only when the box differs from the stored flag. Re-checking a row to its
		// saved value during binding is therefore ignored.
		if (wasActive ^ isChecked) {
			StatReporter.reportActivate(adapter
										.context,
										app, isChecked);
			PackageStore.getInstance().setActive(pkg,
												 isChecked);
			PackageStore.getInstance().save(false);
			// Uses the section captured at bind time. A first-section module gets a toast meaning
			// "takes effect after restarting the app", and any other module goes to the reboot
			// prompt.
			if (section == 0 && adapter.installedList.size() != 0) {
				Toast.makeText(adapter
							   .context,
							   "需重启应用后生效",
							   Toast.LENGTH_SHORT)
				  .show();
			} else {
				adapter.showRebootDialog();
			}
		}
	}
}
