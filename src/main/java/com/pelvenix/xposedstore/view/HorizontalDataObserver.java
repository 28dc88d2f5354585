/*
 * Receives adapter notifications for a HorizontalListView. A change flags the list to rebuild from
 * data on its next layout, while invalidation resets it. Both clear lowDataNotified and the
 * pressed child and ask for a redraw and relayout.
 */
package com.pelvenix.xposedstore.view;

import android.database.DataSetObserver;

class HorizontalDataObserver extends DataSetObserver {

    final HorizontalListView listView;

    HorizontalDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    /**
     * 全局更新数据
     */
    @Override
    public void onChanged() {
        // Sets the flag before requestLayout so the layout pass it triggers sees that the data
        // changed.
        listView.dataChanged = true;
        listView.lowDataNotified = false;
        listView.clearPressedChild();
        listView.invalidate();
        listView.requestLayout();
    }

    /**
     * 通知删除了全部数据，列表的数据显示成初始状态
     */
    @Override
    public void onInvalidated() {
        listView.lowDataNotified = false;
        listView.clearPressedChild();
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}
