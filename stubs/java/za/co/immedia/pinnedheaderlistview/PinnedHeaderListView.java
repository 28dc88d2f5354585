// Stand-in for the PinnedHeaderListView library (not served by any registry): a ListView that draws the header of the section at the top pinned over the rows, pushed up by the next section's header.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    private View pinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = sectioned();
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(first);
        pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);
        // The next section's header pushes the pinned one up as it reaches it.
        int top = 0;
        if (first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1) && getChildCount() > 1) {
            top = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - height);
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + top);
        canvas.clipRect(0, 0, width, height);
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The sectioned adapter, also when the list wraps it for header or footer views. */
    private SectionedBaseAdapter sectioned() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }
}
