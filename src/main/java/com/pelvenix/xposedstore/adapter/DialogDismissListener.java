/*
 * Ends the analytics page started in showRebootDialog when the dialog closes, using the same
 * string resource as the page name so that the start and end calls pair up.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.R;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final InstalledAppAdapter adapter;
	DialogDismissListener(InstalledAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		MobclickAgent.onPageEnd(adapter.context.getString(R.string.enable_disable_module));
	}
}
