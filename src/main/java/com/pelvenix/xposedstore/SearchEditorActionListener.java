/*
 * Makes the keyboard's search action or an Enter key act like tapping the search button. It hides
 * the keyboard, clicks the view with id search_btn_v, and returns true to mark the action
 * consumed.
 */
package com.pelvenix.xposedstore;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event can be null for IME actions that carry no key event, so it is checked before
        // the key code is read. Other actions return false, leaving default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.hideKeyboard(v.getWindowToken());
            activity.findViewById(R.id.search_btn_v).performClick();
            return true;
        }
        return false;
    }
}
