/*
 * Forwards each tap on a row's progress button to the holder it was built for, whose
 * handleButtonAction picks the action from that holder's current task state.
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.view.ProgressButton;

class ProgressButtonListener implements ProgressButton.OnProgressButtonListener {

	final BaseAppAdapter.DownloadViewHolder viewHolder;
	final BaseAppAdapter adapter;

	ProgressButtonListener(BaseAppAdapter.DownloadViewHolder viewHolder,
						   BaseAppAdapter adapter) {
		this.viewHolder = viewHolder;
		this.adapter = adapter;
	}

	@Override
	public void onClick() {
		viewHolder.handleButtonAction();
	}
}
