package com.pelvenix.xposedstore.fragment;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.view.ListenerScrollView;

/**
 * Passes the raw scroll y, unlike getScrollPosition, which clamps it to headerHeight.
 */
class ScrollViewListener implements ListenerScrollView.OnScrollListener
{
  final AppCommentFragment owner;

  ScrollViewListener(AppCommentFragment appCommentFragment)
  {
     owner=appCommentFragment;
  }


  @Override
	public void onScrolled(int y)
  {
    if (owner.scrollCallback != null) {
      AppDetailActivity.lastScrollY = y;
      owner.scrollCallback.onScrolled(y);
    }
  }
}
