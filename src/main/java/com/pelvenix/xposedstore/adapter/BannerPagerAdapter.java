/*
 * Supplies the pages of a topic banner pager. setTopics stores the list and calls
 * notifyDataSetChanged. instantiateItem then inflates one image page per position, loads the topic
 * picture through xUtils and attaches a TopicBannerClickListener. Each page view is also the
 * pager's key object: it is added to the container when created and removed in destroyItem.
 * setTopics must run before the pager first asks for the count.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.view.TopicBannerView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Built once and shared by every page: center-cropped, with the default topic image shown
     * while loading and on failure.
     */
    private ImageOptions imageOptions;
    private Context context;
    private List<TopicModel> topics;

    /**
     * Package-private so TopicBannerClickListener can read it when a page is tapped.
     */
    TopicBannerView.OnBannerClickListener listener;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_topic_default)
                .setFailureDrawableId(R.drawable.img_topic_default)
                .build();
    }

    public View createBannerView(ViewGroup container, int position) {
        int size = topics.size();
        // The modulo wraps any index into the list, e.g. position 7 with 3 topics shows topic 1.
        final TopicModel topic = topics.get(position % size);
        View view = LayoutInflater.from(context).inflate(R.layout.image_banner_layout, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_banner_bg);
        x.image().bind(imageView, topic.getPicUrl(), imageOptions);
        imageView.setOnClickListener(new TopicBannerClickListener(this, topic));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    public void setItemClickListener(TopicBannerView.OnBannerClickListener onClickListener) {
        this.listener = onClickListener;
    }

    public void setTopics(List<TopicModel> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so a new
        // list from setTopics replaces the pages already shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createBannerView(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
