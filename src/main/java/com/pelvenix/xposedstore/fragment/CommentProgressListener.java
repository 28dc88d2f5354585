/*
 * On submit from the comment dialog, reports the comment with the button's task and rating, then
 * has the fragment post the text.
 */
package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.util.StatReporter;
import com.pelvenix.xposedstore.view.CommentDialog;

/**
 * <p>评论框提交监听器
 *
 */
/* package */class CommentProgressListener implements CommentDialog.SubmitListener {

    final AppCommentFragment.DownloadButton button;

    CommentProgressListener(AppCommentFragment.DownloadButton button) {
        this.button = button;
    }

    @Override
    public void onSubmit(String desc, float rating) {
        StatReporter.reportComment(button.fragment.host, button.task, rating);
        // 添加评论
        button.fragment.postComment(desc, (int) rating);
    }
}
