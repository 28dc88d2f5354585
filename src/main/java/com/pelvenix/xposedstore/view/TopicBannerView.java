/*
 * Shows topic banners in a looping view pager with one radio-button indicator per banner, and
 * pages forward on its own every 4.5 seconds. setBanners gives the list to a BannerPagerAdapter
 * and sets this view as the page listener, and onPageSelected then keeps currentPosition and the
 * checked indicator in step. startAutoScroll runs a Timer task that posts the next position
 * through a Handler, and touches stop the timer on press and restart it on release.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.imbryk.viewPager.LoopViewPager;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.BannerPagerAdapter;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicBannerView extends LinearLayout implements ViewPager.OnPageChangeListener {
    LoopViewPager viewPager;
    private RadioGroup indicatorGroup;
    private List<TopicModel> banners;
    private int currentPosition = 0;
    private BannerPagerAdapter adapter;
    private Timer autoScrollTimer;
    /**
     * Created with the view, so it posts to the thread that built the view; the Timer task uses it
     * to leave the timer's own thread.
     */
    private Handler handler = new Handler();

    public interface OnBannerClickListener {
        void onBannerClick(TopicModel topic);
    }

    public TopicBannerView(Context context) {
        super(context);
        initView();
    }

    public TopicBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void updateIndicators() {
        indicatorGroup.removeAllViews();

        // A single banner needs no indicator, so the group is hidden. Otherwise there is one
        // button per banner, with the first checked to match page 0.
        if (banners.size() < 2) {
            indicatorGroup.setVisibility(GONE);
        } else {
            indicatorGroup.setVisibility(VISIBLE);
            for (int i = 0; i < banners.size(); i++) {
                indicatorGroup.addView(createIndicator());
            }
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    private RadioButton createIndicator() {
        RadioButton indicator = new RadioButton(getContext());
        indicator.setLayoutParams(new RadioGroup.LayoutParams(
                DisplayUtil.dpToPx(getContext(), 16.0F), LayoutParams.WRAP_CONTENT));
        indicator.setGravity(Gravity.BOTTOM);
        indicator.setButtonDrawable(R.drawable.radio_btn_selector);
        return indicator;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_banner_layout, null);
        viewPager = (LoopViewPager) view.findViewById(R.id.home_banner_viewpager);
        indicatorGroup = (RadioGroup) view.findViewById(R.id.home_banner_radiogroup);
        addView(view);
        // Starts empty until setBanners, so the timer task and updateIndicators never see null.
        banners = new ArrayList<>();
        adapter = new BannerPagerAdapter(getContext());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Kept as the base for the next auto-scroll step. Fewer than two banners have no
        // indicators to check.
        currentPosition = pos;
        RadioButton indicator = (RadioButton) indicatorGroup.getChildAt(pos);
        if (indicator != null) {
            indicator.setChecked(true);
        }
    }

    public void startAutoScroll() {
        // Any existing timer is stopped first, because a cancelled Timer cannot be scheduled again
        // and repeated calls would otherwise stack tasks. The first step comes after 4.5 s, then
        // one every 4.5 s.
        stopAutoScroll();
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new AutoScrollTask(), 4500, 4500);
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * Only watches the events; returning super's result leaves the pager's gestures unchanged. Any
     * release restarts auto-scroll, even if it had never been started.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setBanners(final List<TopicModel> banners) {
        // Null or empty input is ignored, and the earlier banners stay shown.
        if (banners == null || banners.size() == 0)
            return;
        this.banners = banners;
        adapter.setTopics(banners);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        adapter.notifyDataSetChanged();
        viewPager.setOnTouchListener(new BannerTouchListener(this));
        updateIndicators();
    }

    /**
     * Passed to the adapter, which exists from initView, so this can be called before setBanners.
     */
    public void setListener(OnBannerClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    class AutoScrollTask extends TimerTask {
        final TopicBannerView banner = TopicBannerView.this;
        private AutoScrollTask() {
        }

        @Override
        public void run() {
            if (banners == null)
                return;

            final int nextPos = currentPosition + 1;
            handler.post(new BannerPageRunnable(this, nextPos));
        }
    }
}
