/*
 * Colours the snackbar that FrameInstaller creates, once, right after Snackbar.make.
 */
package com.pelvenix.xposedstore.util;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;

public class SnackbarUtils {
    /** Gives the snackbar the app's background and text colours. */
    public static void styleSnackbar(Snackbar snackbar) {
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.snackbar_bg));
        // Finds the message TextView by the design library's own id, so the cast relies on the
        // library's default snackbar layout.
        TextView text = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.snackbar_text));
    }
}
