/*
 * Removes one picture from the adapter's items list when its delete button is clicked, then
 * redraws the grid and rewrites the count label.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

class FeedbackPicRemoveListener implements View.OnClickListener {
	final FeedbackPicAdapter adapter;
    final int position;

    FeedbackPicRemoveListener(FeedbackPicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        // The count leaves out the trailing add cell, so 4 items show "3/5".
        adapter.items.remove(position);
        // The rebind makes getView give each row a new listener with its current position.
        adapter.notifyDataSetChanged();
        adapter.countView.setText(adapter.items.size() - 1 + "/5");
    }
}
