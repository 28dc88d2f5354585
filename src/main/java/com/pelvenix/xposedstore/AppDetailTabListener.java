/*
 * When tab 1 is clicked, reads the scroll position of the page shown in the activity's ViewPager
 * and applies it to the other pages, so switching pages keeps a consistent offset. Which page is
 * the source depends on the current item and on whether tutorialFragment exists.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.view.PagerSlidingTabStrip;

class AppDetailTabListener implements PagerSlidingTabStrip.OnTabClickListener {
    final AppDetailActivity activity;

    AppDetailTabListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int position) {
        // Clicks on any other tab position do nothing.
        if (position == 1) {
            int currentItemIndex = activity.viewPager.getCurrentItem();
            if (currentItemIndex == 0) {
                int scrollPosition = activity.detailFragment.getScrollPosition();
                if (activity.tutorialFragment != null) {
                    activity.tutorialFragment.scrollToPosition(scrollPosition);
                }
                activity.commentsFragment.scrollToPosition(scrollPosition);
            } else if (currentItemIndex == 1) {
                // For index 1, the source is tutorialFragment when it exists. Otherwise index 1 is
                // the comments page, so comments is the source and only detail is moved.
                if (activity.tutorialFragment != null) {
                    int scrollPosition = activity.tutorialFragment.getScrollPosition();
                    activity.detailFragment.scrollToPosition(scrollPosition);
                    activity.commentsFragment.scrollToPosition(scrollPosition);
                } else {
                    int scrollPosition = activity.commentsFragment.getScrollPosition();
                    activity.detailFragment.scrollToPosition(scrollPosition);
                }
            } else {
                // Any current index other than 0 or 1 takes the comments page's position as the
                // source.
                int scrollPosition = activity.commentsFragment.getScrollPosition();
                activity.detailFragment.scrollToPosition(scrollPosition);
                activity.tutorialFragment.scrollToPosition(scrollPosition);
            }
        }
    }
}
