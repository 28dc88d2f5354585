/*
 * Runs when the clear-all dialog is confirmed, and removes every finished task from the download
 * manager.
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.view.CustomDialog;

import org.xutils.ex.DbException;

class ClearAllConfirmListener implements CustomDialog.ConfirmListener {

	final ClearAllClickListener clickListener;

	ClearAllConfirmListener(ClearAllClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onConfirm() {

		// A DbException on one task does not stop removal of the rest.
		for (DownloadTask dt : clickListener.adapter.finishedTasks) {
			try {

				// Cancels the task's running download if there is one, deletes its row, drops it
				// from the manager and broadcasts ACTION_REMOVE.
				clickListener.adapter.downloadManager.removeTask(dt);

			} catch (DbException e) {
			}
		}
	}
}
