/*
 * Horizontal scrolling adapter view whose position state is currentX, the offset laid out last,
 * and nextX, the target offset. Drags add to nextX and flings start the Scroller, and each change
 * ends in onLayout. onLayout recycles children pushed past either edge, asks the adapter for views
 * to fill the gaps and places the row at the new offset. After each layout it posts
 * RequestLayoutRunnable until the fling is finished. When dataChanged is set, the next layout
 * rebuilds every child at the old offset.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * AdapterView that lays its items out in a row, scrolls them by drag and fling and reports item
 * taps to the OnItemClickListener. Views scrolled out are reused for the next items.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * setAdapter moves it from the old adapter to the new one, so only the current adapter reports
     * changes.
     */
    private final HorizontalDataObserver dataObserver = new HorizontalDataObserver(this);
    /**
     * Read and cleared in onLayout, which rebuilds all children when it is true.
     */
    boolean dataChanged = false;
    boolean lowDataNotified = false;
    GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Children removed at either edge wait here and are passed to adapter.getView as the convert
     * view; when the queue is empty, poll gives null and the adapter must build a new view.
     */
    private final Queue<View> recycledViews = new LinkedList<View>();
    /**
     * Reused by childIndexAt so a touch does not allocate a new Rect.
     */
    private final Rect hitRect = new Rect();
    /**
     * The child drawn as pressed from onDown until a scroll, tap, up or cancel clears it.
     */
    private View pressedChild;

    /** Adapter index left of the first child, and of the next child to add on the right. */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /** x of the first child inside the padded area. */
    private int displayOffset = 0;
    /**
     * Offset of the last layout, kept within 0 to maxX.
     */
    private int currentX;
    /**
     * Offset the next layout moves to; drags change it directly, and onLayout clamps it.
     */
    private int nextX;
    /**
     * Unbounded until the last adapter item is measured, then the offset at which its right edge
     * meets the right padding: with currentX 100, right edge 900, padding 16 and width 800, maxX
     * is 100 + 900 + 16 - 800 = 216.
     */
    private int maxX = Integer.MAX_VALUE;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new HorizontalTouchListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Any adapter change, including null, starts again at offset 0 with no children.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Items are not selectable. */
    @Override
    public void setSelection(int position) {
    }

    /** Back to the first item, with no children. */
    void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        // Stops a running fling so its position does not carry into the reset state.
        scroller.forceFinished(true);
        recycledViews.clear();
        // Removes children without requesting another layout, since reset is also called from
        // inside onLayout.
        removeAllViewsInLayout();
    }

    void clearPressedChild() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // The same scroll position is kept while every child is built again.
            int oldX = currentX;
            reset();
            // currentX stays 0 after reset, so dx becomes -oldX: fillList builds items from the
            // first one until they reach past oldX plus the width, and positionChildren shifts
            // them all left by oldX.
            nextX = oldX;
            dataChanged = false;
        }
        // While a fling runs, the scroller's position replaces nextX for this frame.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping also ends a fling at either end; while maxX is still MAX_VALUE, the right end
        // stays open.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is the shift for every child, positive when scrolling back: currentX 50 and nextX 80
        // give -30, moving content left.
        int dx = currentX - nextX;
        // Hidden children are recycled first so that fillList can reuse them, and positioning
        // comes last because it needs the final children and displayOffset.
        removeHiddenChildren(dx);
        fillList(dx);
        positionChildren(dx);
        currentX = nextX;
        if (!scroller.isFinished()) {
            post(new RequestLayoutRunnable(this));
        }
    }

    private void addAndMeasureChild(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // preventRequestLayout true adds the child during layout without another pass; index -1
        // appends and 0 prepends.
        addViewInLayout(child, index, params, true);
        // The height spec is the padded inner height, exact for match_parent and at most that for
        // wrap_content; the width is at most the whole view width.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
    }

    private void fillList(int dx) {
        View last = getChildAt(getChildCount() - 1);
        int rightEdge = last != null ? last.getRight() : getPaddingLeft() + displayOffset;
        // rightEdge is measured before the shift, so adding dx tests where the row ends after this
        // layout.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // currentX plus rightEdge is the last item's right end in content coordinates, which
            // fixes maxX once that item is measured.
            if (rightViewIndex == adapter.getCount() - 1) {
                // If every item fits inside the width, this gives 0 and scrolling stops entirely.
                maxX = Math.max(0, currentX + rightEdge + getPaddingRight() - getWidth());
            }
            rightViewIndex++;
        }
        View first = getChildAt(0);
        int leftEdge = first != null ? first.getLeft() : getPaddingLeft() + displayOffset;
        // Adds items before the first child while its shifted left edge is still right of 0, and
        // lowers displayOffset by each width so the row starts earlier.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeHiddenChildren(int dx) {
        View child = getChildAt(0);
        // A child wholly left of 0 after the shift is removed and its width added to
        // displayOffset, so the children left behind keep their places.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // A child starting at or past the right edge is removed and its index given back, so
        // fillList adds it again once it scrolls into view.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionChildren(int dx) {
        if (getChildCount() > 0) {
            // displayOffset takes the shift, and children are laid out edge to edge from it, so
            // each child's x is the sum of the widths before it.
            displayOffset += dx;
            int left = getPaddingLeft() + displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ends that the gesture detector leaves unhandled (a drag without fling, a cancel).
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clearPressedChild();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Gives the index among the current children, not the adapter position, of the child under the
     * point, or -1.
     */
    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            clearPressedChild();
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0) {
                pressedChild = getChildAt(index);
                pressedChild.setPressed(true);
            }
            // The detector reports later scroll, fling and tap events only if onDown returns true.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            clearPressedChild();
            // Stops a parent, such as a vertical list, from taking the gesture once a horizontal
            // drag starts.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is positive when the finger moves left, which scrolls toward later items;
            // onLayout clamps the sum.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // velocityX is negated because a leftward swipe is negative yet scrolls forward; the
            // fling is bounded to 0 through maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            clearPressedChild();
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0) {
                // The first child sits at leftViewIndex + 1, so with leftViewIndex 4 the child at
                // index 2 is position 7.
                int position = leftViewIndex + 1 + index;
                performItemClick(getChildAt(index), position, adapter.getItemId(position));
            }
            return true;
        }
    }
}
