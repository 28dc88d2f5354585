package com.pelvenix.xposedstore.view;

class BannerPageRunnable implements Runnable {
    final TopicBannerView.AutoScrollTask bannerItem;
    final int position;

    BannerPageRunnable(TopicBannerView.AutoScrollTask item,int pst) {
        this.bannerItem = item;
        this.position=pst;
    }

    @Override
    public void run() {
        // Scrolls smoothly to the stored page.
        bannerItem.banner.viewPager.setCurrentItem(position, true);
    }
}
