/*
 * Ends the analytics page that DeleteClickListener starts for the delete dialog, matching it by
 * the same string resource on every dismissal.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.DialogInterface;

import com.pelvenix.xposedstore.R;
import com.umeng.analytics.MobclickAgent;

class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final DeleteClickListener clickListener;
	
	DeleteDialogDismissListener(DeleteClickListener clickListener){
		this.clickListener=clickListener;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		MobclickAgent.onPageEnd(clickListener.adapter.context.getString(R.string.delect_downloading_task_dialog));
	}
	
}
