package com.pelvenix.xposedstore.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * banner按下释放监听
 */
class BannerTouchListener implements View.OnTouchListener {

    final TopicBannerView bannerView;

    BannerTouchListener(TopicBannerView view) {
        this.bannerView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Auto-scroll pauses while pressed and resumes on release, or when a scrolling parent takes
        // the gesture over and cancels it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bannerView.stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                bannerView.startAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                bannerView.startAutoScroll();
                break;
        }
        // Returns false so the touch still reaches the banner and swiping works.
        return false;
    }
}
