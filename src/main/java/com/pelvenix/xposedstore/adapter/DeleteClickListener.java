/*
 * Handles the delete button on a download row. A task in the pending group gets a confirmation
 * dialog with a checkbox, preset from the saved preference, and DeleteConfirmListener applies its
 * result. Any other task is removed from the download manager at once, with no dialog.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.CheckBoxDialog;

import org.xutils.ex.DbException;
import com.umeng.analytics.MobclickAgent;

class DeleteClickListener implements View.OnClickListener {

	final PinnedDownloadAdapter.DownloadViewHolder holder;
	final PinnedDownloadAdapter adapter;

	DeleteClickListener(PinnedDownloadAdapter.DownloadViewHolder holder,PinnedDownloadAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {

		// Membership is checked against the adapter's pending list, not the task's state, so the
		// choice follows the group the row is shown in.
		if (adapter.pendingTasks.contains(holder.task)) {
			
			MobclickAgent.onPageStart(adapter.context.getString(R.string.delect_downloading_task_dialog));
			
			CheckBoxDialog dialog = new CheckBoxDialog(
					adapter.context);
			
			dialog.setChecked(AppPrefs.isDelectDownloadSrc(adapter.context));
			
			dialog.setTitle("删除下载任务")
					.setContentText("是否删除该下载任务？")
					.setCheckBoxText("同时删除源文件");
			
			dialog.setOnDismissListener(new DeleteDialogDismissListener(this));
			
			dialog.setConfirmListener(new DeleteConfirmListener(this)).show();
		} 
		else {
			try {

				adapter.downloadManager.removeTask(holder.task);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}
	
}
