/*
 * Forwards every touch on the list to its gesture detector.
 */
package com.pelvenix.xposedstore.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalTouchListener implements View.OnTouchListener {

    final HorizontalListView listView;

    HorizontalTouchListener(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The event counts as consumed only when the detector reports it handled.
        return listView.gestureDetector.onTouchEvent(event);
    }
}
