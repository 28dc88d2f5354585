/*
 * Routes ProgressButton clicks on the detail page to DownloadViewHolder.handleButtonClick, which
 * acts on the task's current state; the fragment is held beside the holder.
 */
package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.view.ProgressButton;

/**
 * 按钮监听器
 *
 */
/* package */class DownloadButtonListener implements ProgressButton.OnProgressButtonListener {

    final AppDetailFragment.DownloadViewHolder holder;
    final AppDetailFragment fragment;

    DownloadButtonListener(AppDetailFragment.DownloadViewHolder holder, AppDetailFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        holder.handleButtonClick();
    }
}
