/*
 * Shows the search box's delete icon only while the box holds text. After every change, the text
 * is read from activity.searchInput rather than from the Editable passed in. The other two
 * callbacks are empty.
 */
package com.pelvenix.xposedstore;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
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
        // Deleting the last character, for example going from "a" to "", hides the icon; typing
        // any character shows it again.
        if (activity.searchInput.getText().toString() == null || activity.searchInput.getText().toString().equals("")) {
            activity.deleteIcon.setVisibility(View.GONE);
        } else {
            activity.deleteIcon.setVisibility(View.VISIBLE);
        }
    }
}
