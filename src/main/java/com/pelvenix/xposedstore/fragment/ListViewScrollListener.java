/*
 * Turns the list's first visible row into an offset: row 0 gives 0, and row 1 gives minus its top,
 * so a top of -250 gives 250. Rows 2 to 7 give headerHeight, and nothing is reported from row 8
 * on.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.pelvenix.xposedstore.AppDetailActivity;

/**
 * Reports the comment list's header offset to the host and records it in
 * AppDetailActivity.lastScrollY.
 */
class ListViewScrollListener implements AbsListView.OnScrollListener
{
  final AppCommentFragment owner;

  ListViewScrollListener(AppCommentFragment appCommentFragment)
  {
     owner=appCommentFragment;
  }

   @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (owner.scrollCallback != null) {
      if (firstVisibleItem == 1) {
        View top = owner.commentList.getChildAt(0);
        int offset = (top == null ) ? 0 : -top.getTop();
        AppDetailActivity.lastScrollY = offset;
        owner.scrollCallback.onScrolled(offset);
      } else if (firstVisibleItem == 0) {
          AppDetailActivity.lastScrollY = 0;
          owner.scrollCallback.onScrolled(0);
      } else if (firstVisibleItem < 8) {
          AppDetailActivity.lastScrollY = AppDetailActivity.headerHeight;
          owner.scrollCallback.onScrolled(AppDetailActivity.headerHeight);
      }
    }
  }

   @Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
}
