/*
 * Ends the analytics page that ClearAllClickListener starts for the clear-all dialog, using the
 * same string resource as the page name so that start and end match.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.DialogInterface;

import com.pelvenix.xposedstore.R;
import com.umeng.analytics.MobclickAgent;

class ClearDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final ClearAllClickListener clickListener;
	
	ClearDialogDismissListener(ClearAllClickListener clickListener){
		this.clickListener=clickListener;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		MobclickAgent.onPageEnd(clickListener.adapter.context.getString(R.string.empty_downloaded_task_dialog));
	}
	
}
