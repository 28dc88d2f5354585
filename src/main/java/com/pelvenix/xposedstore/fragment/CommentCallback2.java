/*
 * Handles the server reply after a comment is posted from AppCommentFragment, reading and changing
 * the fragment's fields directly. A successful reply puts the fragment's newComment at the top of
 * the list, creating the adapter and showing the list on the first comment, then pads the footer,
 * restores the scroll offset, and sets the app detail state and the button type to 1.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;
import android.widget.Toast;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.CommentAdapter;
import com.pelvenix.xposedstore.http.CommonResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.util.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送评论的回调
 *
 */
class CommentCallback2 extends SimpleCallback<CommonResponse> {

    final AppCommentFragment fragment;

    CommentCallback2(AppCommentFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(CommonResponse t) {
        // A null reply is dropped with no toast.
        if (t == null) {
            return;
        }
        if (t.isSuccess()) {
            if (fragment.commentAdapter != null) {
                // 不是第一次评论
                List list = fragment.commentAdapter.getItems();
                // Inserted at index 0 so the new comment shows first, then handed back to the
                // adapter and redrawn.
                list.add(0, fragment.newComment);
                fragment.commentAdapter.setItems(list);
                fragment.commentAdapter.notifyDataSetChanged();
            } else {
                // 第一次评论
                List list = new ArrayList();
                list.add(fragment.newComment);
                // The app detail takes its state from the new comment before it is passed to the
                // new adapter.
                fragment.appDetail.setState(fragment.newComment.getState());
                fragment.commentAdapter = new CommentAdapter(fragment.host, list, fragment.appDetail);
                fragment.commentList.setAdapter(fragment.commentAdapter);
                // 关闭loadmore
                fragment.commentList.setFooterEnabled(false);
                fragment.loadingView.setVisibility(View.GONE);
                fragment.scrollView.setVisibility(View.GONE);
                fragment.commentList.setVisibility(View.VISIBLE);
            }
            // 更新底部padding
            int height = ListViewUtils.measureListHeight(fragment.commentList);
            fragment.padFooter(height);
            fragment.scrollToPosition(AppDetailActivity.lastScrollY);
            // 修改状态
            fragment.appDetail.setState(1);
            fragment.downloadButton.setType(1);
            Toast.makeText(fragment.host, R.string.send_comment_succeed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.host, R.string.send_comment_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(CommonResponse t) {
        handleResponse(t);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A failed request shows the same error toast as a reply that is not a success.
        Toast.makeText(fragment.host, R.string.send_comment_error, Toast.LENGTH_SHORT).show();
    }
}
