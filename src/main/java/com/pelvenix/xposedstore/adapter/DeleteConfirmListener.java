/*
 * Applies a confirmed delete: it removes the task from the download manager, saves the checkbox
 * choice as the preset for the next dialog, and when checked deletes the partial file at the
 * task's save path plus ".tmp".
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

import java.io.File;

class DeleteConfirmListener implements CheckBoxDialog.ConfirmListener {

	final DeleteClickListener clickListener;

	DeleteConfirmListener(DeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onResult(boolean checked) {

		try {
			clickListener.adapter.downloadManager.removeTask(clickListener.holder.task);

			AppPrefs.setDelectDownloadSrc(clickListener.adapter.context, checked);
			
			if (checked) {
				File file = new File(clickListener.holder.task.getSavePath()
						+ ".tmp");

				if (file.exists())
					file.delete();
			}

		} catch (Exception e) {
		}

	}
}
