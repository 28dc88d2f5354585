/*
 * Keeps the intro image activity's page indicator in step with its ViewPager by passing each newly
 * selected page index to pageController. Scroll progress and scroll-state changes are ignored.
 */
package com.pelvenix.xposedstore;

import android.support.v4.view.ViewPager;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final AppDetailIntroImageActivity activity;

    IntroPageChangeListener(AppDetailIntroImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.pageController.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
