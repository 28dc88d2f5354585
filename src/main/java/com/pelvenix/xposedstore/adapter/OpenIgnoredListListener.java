/*
 * Opens the ignored-updates screen with the owning UpdateAppAdapter's context when the trailing
 * ignored row is tapped.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import com.pelvenix.xposedstore.IgnoredUpdateAppActivity;

class OpenIgnoredListListener implements View.OnClickListener {

    final UpdateAppAdapter owner;

    OpenIgnoredListListener(UpdateAppAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View view) {
        IgnoredUpdateAppActivity.start(owner.activityContext);
    }
}
