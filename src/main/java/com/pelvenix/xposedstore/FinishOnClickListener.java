/*
 * Click listener that closes the detail screen it was built with, whichever view was clicked.
 */
package com.pelvenix.xposedstore;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    FinishOnClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
