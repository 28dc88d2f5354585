package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.view.CustomDialog;

import org.xutils.ex.DbException;

/**
 * Here adapter is the click listener; adapter.adapter is the PinnedDownloadAdapter.
 */
class ClearAllConfirmListener implements CustomDialog.ConfirmListener {

	final ClearAllClickListener adapter;

	ClearAllConfirmListener(ClearAllClickListener adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onConfirm() {

		// A DbException on one task does not stop removal of the rest.
		for (DownloadTask dt : adapter.adapter.finishedTasks) {
			try {

				adapter.adapter.downloadManager.removeTask(dt);

			} catch (DbException e) {
			}
		}
	}
}
