/*
 * Records in activity.inputFocused whether the watched field has focus. Gaining focus also calls
 * scrollToBottom, while losing it only updates the flag.
 */
package com.pelvenix.xposedstore;

import android.view.View;

class SettingFocusListener implements View.OnFocusChangeListener {
    final SettingUserFbActivity activity;

    SettingFocusListener(SettingUserFbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.inputFocused = hasFocus;
        if (activity.inputFocused) activity.scrollToBottom();
    }
}
