package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.view.ListenerScrollView;

class AppTeachScrollViewListener implements ListenerScrollView.OnScrollListener {

    final AppTeachFragment fragment;

    AppTeachScrollViewListener(AppTeachFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(int scrollY) {
        // scrollY is stored as is; getScrollPosition caps it at headerHeight when reading back.
        if (fragment.scrollCallback != null) {
            // 通过该方法设置的初始位置
            AppDetailActivity.lastScrollY = scrollY;
            fragment.scrollCallback.onScrolled(scrollY);
        }
    }
}
