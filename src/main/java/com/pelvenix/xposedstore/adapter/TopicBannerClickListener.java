/*
 * Forwards a tap on one banner page to the owning BannerPagerAdapter's listener, passing the topic
 * that page shows. The listener is read at tap time, so one set after the page was built still
 * gets the call, and with none set the tap does nothing.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import com.pelvenix.xposedstore.model.TopicModel;

class TopicBannerClickListener implements View.OnClickListener {

    final TopicModel topic;
    final BannerPagerAdapter owner;

    TopicBannerClickListener(BannerPagerAdapter bannerPagerAdapter, TopicModel topicModel) {
        owner = bannerPagerAdapter;
        topic = topicModel;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onBannerClick(topic);
        }
    }
}
