/*
 * Walks a screen's view tree depth first from the decor view to find a TextView whose text equals
 * the given string; any view that is not VISIBLE is skipped along with all its children.
 */
package com.pelvenix.xposedstore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** What a started screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Whether a shown view of the screen, list rows included, has this text. */
    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // Adapter views are searched through their adapters, building each row with getView and no
        // recycled view, so rows not laid out also count; their laid-out children are not visited.
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (shows(a.getView(i, null, (ViewGroup) v), text)) return true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
