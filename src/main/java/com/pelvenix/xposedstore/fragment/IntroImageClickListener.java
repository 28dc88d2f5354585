/*
 * Opens the full-screen image page for a tapped gallery picture, passing the model's picture URL
 * list and the tapped position.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvenix.xposedstore.AppDetailIntroImageActivity;
import com.pelvenix.xposedstore.model.AppDetailModel;

/**
 * 图片点击监听器，跳转到：{@link AppDetailIntroImageActivity}
 *
 */
/* package */class IntroImageClickListener implements
        AdapterView.OnItemClickListener {

    final AppDetailFragment fragment;
    final AppDetailModel model;

    IntroImageClickListener(AppDetailFragment fragment, AppDetailModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes the same list the gallery adapter shows, because showDetail builds
        // both the adapter and this listener from the same detail.
        AppDetailIntroImageActivity.start(fragment.activity, model.getPicUrls(),
                position);
    }
}
