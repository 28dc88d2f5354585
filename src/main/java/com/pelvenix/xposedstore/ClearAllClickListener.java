/*
 * Opens a confirmation dialog on the ignored-updates page, and only a confirm clears the ignored
 * list, through ClearAllConfirmListener.
 */
package com.pelvenix.xposedstore;

import android.view.View;

import com.pelvenix.xposedstore.view.CustomDialog;

class ClearAllClickListener implements View.OnClickListener {
	final IgnoredUpdateAppActivity activity;

    ClearAllClickListener(IgnoredUpdateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(activity.getString(R.string.prompt))
                .setLeftAlignedText(
                        activity.getString(R.string.sure_to_cancel_all_ignored));
        // The confirm listener keeps this object so it can reach the activity's database, list and
        // adapter.
        dialog.setConfirmListener(new ClearAllConfirmListener(this));
        dialog.show();
    }
}
