/*
 * Extends ScrollView so that each vertical scroll change goes to at most one OnScrollListener,
 * which receives only the new top offset.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to one listener.
 */
public class ListenerScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new vertical offset in pixels; the horizontal and old values are dropped,
            // so a listener sees 240 after the view scrolls 240 px down from the top.
            onScrollListener.onScrolled(t);
        }
    }
}
