/*
 * Runs on the main thread with the result of the root check. With root, it runs "reboot", shows
 * the collected output in a toast if the status is nonzero, and then calls
 * BinaryExtractor.cleanUp. Without root, it shows a long toast saying the phone lacks root.
 */
package com.pelvenix.xposedstore.adapter;

import java.util.LinkedList;
import java.util.List;

import com.pelvenix.xposedstore.util.BinaryExtractor;
import android.widget.Toast;

class ReloadResultRunnable implements Runnable {
	final ReloadTask task;
	/**
	 * The reboot itself has not run yet.
	 */
	final boolean rootGranted;

	ReloadResultRunnable(ReloadTask task, boolean rootGranted) {
		this.task = task;
		this.rootGranted = rootGranted;
	}

	@Override
	public void run() {
		if (rootGranted) {
			List<String> result = new LinkedList<String>();
			int status = task.adapter.shell
					.runRootCommand("reboot", result);
			if (status != 0) {
				Toast.makeText(task.adapter.context, "重启失败 : " + result.toString(),
						Toast.LENGTH_SHORT).show();
			}
			BinaryExtractor.cleanUp();
		} else {
			Toast.makeText(task.adapter.context, "重启失败 : 手机未获root权限",
					Toast.LENGTH_LONG).show();
		}
	}//end run
}//end ReloadResultRunnable class
