/*
 * Relays view clicks to the ProgressButton's no-argument listener.
 */
package com.pelvenix.xposedstore.view;

import android.view.View;

class ProgressButtonClickListener implements View.OnClickListener {

    final ProgressButton button;

    ProgressButtonClickListener(ProgressButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Looked up at click time; when no listener is set the click does nothing.
        if(button.listener != null) {
            button.listener.onClick();
        }
    }
}
