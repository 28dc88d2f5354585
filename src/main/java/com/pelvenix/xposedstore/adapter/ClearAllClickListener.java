/*
 * Asks for confirmation before clearing every finished download record; PinnedDownloadAdapter
 * attaches it to the finished group's header button.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

class ClearAllClickListener implements View.OnClickListener {
	
	final PinnedDownloadAdapter adapter;
	
	ClearAllClickListener(PinnedDownloadAdapter adapter){
		this.adapter =adapter;
	}

	@Override
	public void onClick(View view) {
		
		// Starts an analytics page for the dialog; ClearDialogDismissListener ends it on dismiss
		// with the same name, so the two calls pair up.
		MobclickAgent.onPageStart(adapter.context.getString(R.string.empty_downloaded_task_dialog));
		
		CustomDialog dialog = new CustomDialog(
				adapter.context);
		
		dialog.setTitle("删除确认")
				.setLeftAlignedText("是否清空所有下载记录？");
		
		dialog.setOnDismissListener(new ClearDialogDismissListener(this));
		
		dialog.setConfirmListener(new ClearAllConfirmListener(this)).show();
		
	}
	
}
