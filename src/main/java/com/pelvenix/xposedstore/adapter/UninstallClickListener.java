/*
 * Reports the uninstall tap to statistics, then opens the system uninstall screen for the row's
 * package through a package: URI. The removal itself is left to that screen, and the list is not
 * changed here.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.util.StatReporter;

class UninstallClickListener implements View.OnClickListener {
	final InstalledAppAdapter adapter;
	final PackageInfo2 app;

	UninstallClickListener(InstalledAppAdapter adapter, PackageInfo2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		StatReporter.reportUninstall(adapter.context, app);
		Intent intentUninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
				Uri.fromParts("package", app.pkgName, null));
		adapter.context.startActivity(intentUninstall);
	}
}
