package com.pelvenix.xposedstore.adapter;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.util.StatReporter;

/**
 * position holds the section index, not a row position.
 */
class ReloadCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final InstalledAppAdapter adapter;
	final PackageInfo2 app;
	final int position;

	ReloadCheckedListener(InstalledAppAdapter adapter, PackageInfo2 app, int position) {
		this.adapter = adapter;
		this.app = app;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
								 boolean isChecked) {
		String pkg = app.pkgName;
		boolean isSelect = PackageStore.getInstance().isActive(pkg);
		// Acts only when the check differs from the stored state, which skips the setChecked made
		// while binding.
		if (isSelect ^ isChecked) {
			StatReporter.reportActivate(adapter
										.context,
										app, isChecked);
			PackageStore.getInstance().setActive(pkg,
												 isChecked);
			PackageStore.getInstance().save(false);
			// Entries in a non-empty section 0 need only an app restart; all others ask for a
			// reboot.
			if (position == 0 && adapter.installedList.size() != 0) {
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
