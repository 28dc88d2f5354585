/*
 * Draws a centred row of circles, one per item, with the current item's circle in opaque white and
 * the others in translucent white. Callers set the count and the index, and the dot size and gap
 * scale with screen density.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the current page's dot is drawn opaque, the others faded.
 */
public class PageControllerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int totalItems;
    private int currentItem;

    public PageControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    private float rowWidth() {
        // The row is n diameters plus n-1 gaps. At density 2 with 3 dots that is 3*12 + 2*16 = 68
        // px, while a count of zero or less gives 0.
        return totalItems <= 0 ? 0 : totalItems * 2 * radius + (totalItems - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x starts at the centre of the first dot so the whole row sits centred in the view. A
        // currentItem outside 0..totalItems-1 leaves every dot faded.
        float x = (getWidth() - rowWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < totalItems; i++) {
            paint.setColor(i == currentItem ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
