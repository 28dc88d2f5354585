/*
 * Click handler that closes the intro image viewer through the activity's closeActivity; the
 * clicked view is ignored.
 */
package com.pelvenix.xposedstore;

import android.view.View;

class IntroImageCloseListener implements View.OnClickListener {
    final AppDetailIntroImageActivity activity;

    IntroImageCloseListener(AppDetailIntroImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeActivity();
    }
}
