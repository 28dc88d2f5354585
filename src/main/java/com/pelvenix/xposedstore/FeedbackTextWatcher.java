/*
 * Updates the feedback activity's character counter after every edit; the other two callbacks do
 * nothing.
 */
package com.pelvenix.xposedstore;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the feedback message's length against its 200-character limit, e.g. "12/200".
 */
class FeedbackTextWatcher implements TextWatcher {
    final SettingUserFbActivity activity;

    FeedbackTextWatcher(SettingUserFbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts UTF-16 units of the whole text, so an emoji counts as 2; two letters and one
        // emoji show 4/200.
        activity.msgCountText.setText(s.length() + "/200");
    }
}
