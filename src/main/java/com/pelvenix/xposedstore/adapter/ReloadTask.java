/*
 * Checks root access on the calling worker thread, then posts the result to the main looper, where
 * ReloadResultRunnable can show toasts.
 */
package com.pelvenix.xposedstore.adapter;

import android.os.Handler;
import android.os.Looper;

class ReloadTask implements Runnable {
	final InstalledAppAdapter adapter;

	ReloadTask(InstalledAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		boolean rootGranted = adapter.shell.ensureRoot();
		new Handler(Looper.getMainLooper())
				.post(new ReloadResultRunnable(this, rootGranted));
	}
}
