/*
 * When the comment dialog is dismissed, ends the analytics page named by the comment_dialog
 * string, reaching the host through button.fragment.host.
 */
package com.pelvenix.xposedstore.fragment;

import android.content.DialogInterface;

import com.pelvenix.xposedstore.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论框dismiss时，结束页面统计
 *
 */
/* package */class CommentDismissListener implements DialogInterface.OnDismissListener {

    final AppCommentFragment.DownloadButton button;

    CommentDismissListener(AppCommentFragment.DownloadButton button) {
        this.button = button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MobclickAgent.onPageEnd(button.fragment.host.getString(R.string.comment_dialog));
    }
}
