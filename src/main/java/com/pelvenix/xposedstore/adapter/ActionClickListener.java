/*
 * Forwards clicks on a download row's action button to that row's holder, which picks install,
 * launch, start or stop from the task's state.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final PinnedDownloadAdapter.DownloadViewHolder holder;
	final PinnedDownloadAdapter adapter;
	
	ActionClickListener(PinnedDownloadAdapter.DownloadViewHolder holder,PinnedDownloadAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		holder.onActionClick();
	}
}
