/*
 * Posted as a Runnable to move the banner's ViewPager to one fixed page index, which it reaches
 * through the auto-scroll task's banner.
 */
package com.pelvenix.xposedstore.view;

class BannerPageRunnable implements Runnable {
    final TopicBannerView.AutoScrollTask scrollTask;
    final int position;

    BannerPageRunnable(TopicBannerView.AutoScrollTask scrollTask,int position) {
        this.scrollTask = scrollTask;
        this.position=position;
    }

    @Override
    public void run() {
        // Scrolls smoothly to the stored page.
        scrollTask.banner.viewPager.setCurrentItem(position, true);
    }
}
