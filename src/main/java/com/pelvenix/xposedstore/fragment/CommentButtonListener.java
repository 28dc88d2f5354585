/*
 * Forwards clicks on the comment page's ProgressButton to
 * AppCommentFragment.DownloadButton.onButtonClick, keeping the fragment reference beside the
 * button.
 */
package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.view.ProgressButton;

/**
 * 评论落地页下载按钮监听器
 *
 */
/* package */class CommentButtonListener implements ProgressButton.OnProgressButtonListener {

    final AppCommentFragment.DownloadButton button;
    final AppCommentFragment fragment;

    CommentButtonListener(AppCommentFragment.DownloadButton button, AppCommentFragment fragment) {
        this.button = button;
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        button.onButtonClick();
    }
}
