/*
 * Posts a deferred requestLayout call for a HorizontalListView.
 */
package com.pelvenix.xposedstore.view;

class RequestLayoutRunnable implements Runnable {

    final HorizontalListView listView;

    RequestLayoutRunnable(HorizontalListView horizontalListView) {
        listView = horizontalListView;
    }

    @Override
    public void run() {
        listView.requestLayout();
    }
}
