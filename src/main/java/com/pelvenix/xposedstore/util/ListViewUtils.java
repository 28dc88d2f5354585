/*
 * Adds up the heights of a range of ListView rows, plus dividers and vertical padding, by building
 * and measuring each row from the adapter.
 */
package com.pelvenix.xposedstore.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * 返回可视item总高度
     *
     * @param list listview
     * @return 高度
     */
    public static int measureListHeight(ListView list) {//从第一个到倒数第二个
        // The loop excludes lastIndex, so this measures positions 1 to count-2, skipping the first
        // and last rows. With 5 rows, it measures rows 1, 2 and 3.
        return measureListHeight(list, 1, list.getAdapter().getCount() - 1);
    }

    /**
     * 返回可视item总高度
     *
     * @param list       listview
     * @param startIndex 开始位置
     * @param lastIndex  结束为止
     * @return 高度
     */
    public static int measureListHeight(ListView list, int startIndex, int lastIndex) {//从第一个到倒数第二个
        int height = 0;
        ListAdapter adapter = list.getAdapter();
        // A missing adapter or a reversed range gives 0.
        if (null == adapter || lastIndex - startIndex < 0) {
            return height;
        }

        for (int si = startIndex; si < lastIndex; si++) {
            // Each row is newly built with no recycled view. measure(0, 0) passes UNSPECIFIED
            // specs, so each row reports its natural height.
            View item = adapter.getView(si, null, list);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        // For startIndex 1 and lastIndex 4, rows 1–3 are measured and 2 dividers are added between
        // them.
        return list.getDividerHeight() * (lastIndex - startIndex - 1) + list.getPaddingTop() + list.getPaddingBottom() + height;
    }
}
