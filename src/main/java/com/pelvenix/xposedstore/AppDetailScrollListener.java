/*
 * Keeps the activity's info layout offset in step with page scrolling, held between zero and
 * AppDetailActivity.headerHeight.
 */
package com.pelvenix.xposedstore;

class AppDetailScrollListener implements AppDetailActivity.OnPageSelectedListener {
    final AppDetailActivity activity;

    AppDetailScrollListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(int scrollDistance) {
        if (scrollDistance > 0) {
            // Clamp example: if headerHeight were 200, a distance of 350 scrolls the layout to
            // 200, while zero or a negative distance resets it to 0.
            if (scrollDistance > AppDetailActivity.headerHeight) {
                scrollDistance = AppDetailActivity.headerHeight;
            }
            activity.infoLayout.scrollTo(0, scrollDistance);
        } else {
            activity.infoLayout.scrollTo(0, 0);
        }
    }
}
