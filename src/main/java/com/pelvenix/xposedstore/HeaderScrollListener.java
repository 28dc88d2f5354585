/*
 * Fades MainActivity's title background in as the list header scrolls up over the banner.
 */
package com.pelvenix.xposedstore;

import android.view.View;
import android.widget.AbsListView;

class HeaderScrollListener implements AbsListView.OnScrollListener {
	final MainActivity activity;
    final View header;

    HeaderScrollListener(MainActivity activity, View header) {
        this.activity = activity;
        this.header = header;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (header != null) {
            // 获取滚过的高度
            int headerTop = header.getTop();//getTop是负值，因此取相反数
            int scrollY = -headerTop;
            // 获取最大的header高度
            int bannerViewHeight = activity.bannerView.getHeight();

            // A height of 0 means the banner has not been laid out, so the ratio is skipped.
            // Beyond the banner height the alpha keeps its last value.
            if (bannerViewHeight != 0 && scrollY <= bannerViewHeight) {
                // Example: banner 400 px, header top -100 gives scrollY 100 and alpha 0.25; top
                // -400 gives 1.
                activity.titleBgView.setAlpha(scrollY * 1f / bannerViewHeight);
            }
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
