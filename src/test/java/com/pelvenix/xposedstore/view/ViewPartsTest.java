/*
 * Exercises the app's custom views inside a Robolectric activity: LoadingView,
 * PullToRefreshListView, ProgressButton, HorizontalListView, TopicBannerView, PagerSlidingTabStrip
 * and CommentDialog. Most views are placed by show, which attaches them at a fixed pixel size and
 * idles the main looper so layout has run before the assertions. Listeners append strings to the
 * events list, and assertions read that list for which callbacks fired and how often. A fresh
 * activity is built before each test, and events starts empty because JUnit creates a new test
 * instance per test.
 */
package com.pelvenix.xposedstore.view;

import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.TopicModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list, loading, button and dialog parts every screen is built from. */
@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts the view on screen at the given size and lays it out. */
    private <V extends View> V show(V view, int width, int height) {
        // A new root each call replaces the activity's content, so only the view under test is on
        // screen.
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Runs the pending layout pass so sizes, children and on-screen checks are settled.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void loadingViewErrorOffersRetryUntilLoadingAgain() {
        LoadingView loading = show(new LoadingView(activity), 400, 400);
        loading.setLoadImageResource(R.drawable.loading_anim);
        loading.setFailImageResource(R.drawable.network_error);
        loading.setWaitViewListener(v -> events.add("retry"));
        TextView action = loading.findViewById(R.id.wait_view_layout_action);

        // In the retry state the hint shows; showAction then also makes the action text visible.
        loading.showRetry(R.string.network_error);
        loading.showAction(R.string.sure);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, action.getVisibility());
        // A tap on the whole view reaches the wait listener while it offers retry.
        loading.performClick();
        assertEquals(Arrays.asList("retry"), events);

        // Retrying: only the spinner shows, and a tap no longer retries.
        loading.showLoading(0);
        assertEquals(View.GONE, action.getVisibility());
        loading.performClick();
        // Still one event: in the loading state a tap does not call the listener.
        assertEquals(1, events.size());

        loading.showHint(R.string.network_error);
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void listLoadsMoreAtItsEndAndRetriesFromTheFailedFooter() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onLoadMore() {
                events.add("more");
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        // 2000 px is tall enough for the three rows and the footer, so the first layout shows the
        // footer and asks for one load-more.
        show(list, 400, 2000);
        // The footer is on screen: one load-more, not repeated while it runs.
        assertEquals(Arrays.asList("more"), events);
        // A second layout pass while that load runs must not ask again.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());

        list.setLoadFailed();
        // With every row on screen, the last child is the footer.
        View footer = list.getChildAt(list.getChildCount() - 1);
        TextView text = footer.findViewById(R.id.pull_to_refresh_text);
        ImageView image = footer.findViewById(R.id.pull_to_refresh_image);
        assertEquals(activity.getString(R.string.ptrl_load_fail), text.getText().toString());
        assertEquals(View.GONE, image.getVisibility());

        // Tapping the failed footer retries: a second load-more, the text back to refreshing and
        // the image shown again.
        footer.performClick();
        assertEquals(Arrays.asList("more", "more"), events);
        assertEquals(activity.getString(R.string.ptrl_refreshing_please_wait), text.getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());

        // Last page: the footer gives way to the no-more-data line and no more loads are asked for.
        list.onLoadComplete();
        list.showNoMoreData();
        assertEquals(1, list.getFooterViewsCount());
        // With the footer disabled, the extra layout below must not add a third load-more.
        list.setFooterEnabled(false);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }

    @Test
    public void progressButtonReportsClicksAndDrawsProgress() {
        ProgressButton button = show(new ProgressButton(activity), 300, 60);
        button.setOnProgressButtonListener(() -> events.add("click"));
        button.performClick();
        assertEquals(Arrays.asList("click"), events);

        // The bar and label are taken by child position, so these casts depend on the order in
        // which ProgressButton adds them.
        ProgressBar bar = (ProgressBar) button.getChildAt(0);
        TextView label = (TextView) button.getChildAt(1);
        // Arguments are the label, its color, progress 45 and the selector whose normal color
        // fills the progress layer.
        button.showProgressState(R.string.sure, R.color.white, 45, R.color.pb_text_color_orange_selector);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(45, bar.getProgress());
        assertEquals(activity.getString(R.string.sure), label.getText().toString());
        // Digs through the bar's layer list to the layer with id progress, then through its
        // ScaleDrawable to the GradientDrawable that is tinted.
        GradientDrawable fill = (GradientDrawable) ((ScaleDrawable) ((LayerDrawable) bar.getProgressDrawable())
                .findDrawableByLayerId(R.id.progress)).getDrawable();
        assertEquals(activity.getResources().getColor(R.color.pb_text_color_orange_normal),
                fill.getColor().getDefaultColor());

        // Text-only mode hides the bar and colors the label from the given selector.
        button.showTextWithColors(R.string.sure, R.color.pb_text_color_blue_selector, R.drawable.pb_dl_state_bg_blue);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(activity.getResources().getColorStateList(R.color.pb_text_color_blue_selector).getDefaultColor(),
                label.getCurrentTextColor());
    }

    @Test
    public void galleryScrollsSidewaysAndReportsTappedItem() {
        HorizontalListView gallery = new HorizontalListView(activity, null);
        gallery.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("0", "1", "2", "3", "4", "5")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(activity);
                // Each item is 100 px square, so item k starts at x = 100k before any scrolling.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                v.setText(getItem(position));
                return v;
            }
        });
        gallery.setOnItemClickListener((parent, view, position, id) -> events.add("item" + position));
        // 250 px wide: item 0 spans 0 to 100, item 1 spans 100 to 200 and item 2 is partly visible
        // from 200, giving three children.
        show(gallery, 250, 100);
        assertEquals(3, gallery.getChildCount());

        long t = SystemClock.uptimeMillis();
        // x = 150 lies inside item 1, so the tap must report position 1.
        touch(gallery, t, MotionEvent.ACTION_DOWN, 150, t);
        touch(gallery, t, MotionEvent.ACTION_UP, 150, t + 50);
        assertEquals(Arrays.asList("item1"), events);

        // A slow drag of 200 px to the left, held still before release: items 2..4 come into view.
        t += 1000;
        touch(gallery, t, MotionEvent.ACTION_DOWN, 240, t);
        for (int x = 220; x >= 40; x -= 20) {
            // Ten moves from x = 220 down to 40, stamped at t+1000-4x, that is from t+120 to
            // t+840, about 20 px every 80 ms.
            touch(gallery, t, MotionEvent.ACTION_MOVE, x, t + 1000 - 4 * x);
        }
        // Held at x = 40 until t+1500 and released at t+1600, so the release velocity is near zero
        // and the list stops where the drag left it.
        touch(gallery, t, MotionEvent.ACTION_MOVE, 40, t + 1500);
        touch(gallery, t, MotionEvent.ACTION_UP, 40, t + 1600);
        shadowOf(Looper.getMainLooper()).idle();
        t += 3000;
        // After the 200 px scroll item 2 spans 0 to 100, so a tap at x = 60 must report position
        // 2.
        touch(gallery, t, MotionEvent.ACTION_DOWN, 60, t);
        touch(gallery, t, MotionEvent.ACTION_UP, 60, t + 50);
        assertEquals(Arrays.asList("item1", "item2"), events);
    }

    private static void touch(View v, long downTime, int action, float x, long at) {
        // y = 50 is the middle of the 100 px tall row; metaState 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(downTime, at, action, x, 50, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void bannerAutoScrollsAgainAfterAParentTakesTheTouchOver() throws Exception {
        // Two banners, parsed with only a topicId, are enough for the pager to have a next page to
        // step to.
        TopicBannerView banner = show(new TopicBannerView(activity), 400, 200);
        banner.setBanners(Arrays.asList(new Gson().fromJson("{\"topicId\":\"1\"}", TopicModel.class),
                new Gson().fromJson("{\"topicId\":\"2\"}", TopicModel.class)));
        ViewPager pager = banner.findViewById(R.id.home_banner_viewpager);
        int shown = pager.getCurrentItem();
        long down = SystemClock.uptimeMillis();
        touch(pager, down, MotionEvent.ACTION_DOWN, 100, down);
        // A down followed by a cancel is what a child gets when a parent intercepts the gesture;
        // auto-scroll must resume afterwards.
        touch(pager, down, MotionEvent.ACTION_CANCEL, 100, down + 50);
        // the timer steps the page after 4.5 s
        waitUntil(7000, () -> pager.getCurrentItem() != shown);
        // Stops the timer so it does not keep firing after the test.
        banner.stopAutoScroll();
    }

    @Test
    public void tabStripSelectsPageOnTapAndMarksSelectedTab() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Two titles, so the strip builds two tabs.
                return position == 0 ? "详情" : "评论";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(activity);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, null);
        strip.setViewPager(pager);
        strip.setTextColor(0xFF767676);
        strip.setSelectedTextColor(0xFF12B8F6);
        strip.setViewPagerStateListener(position -> events.add("tab"));
        // The strip's first child holds one tab view per page, in page order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        TextView first = (TextView) tabs.getChildAt(0);
        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals("评论", second.getText().toString());
        // Page 0 starts selected and so has the selected color.
        assertEquals(0xFF12B8F6, first.getCurrentTextColor());

        // Tapping the second tab must switch the pager to page 1, call the state listener once and
        // swap the two colors.
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("tab"), events);
        assertEquals(0xFF767676, first.getCurrentTextColor());
        assertEquals(0xFF12B8F6, second.getCurrentTextColor());
    }

    @Test
    public void commentNeedsRatingAndFallsBackToTheStarHint() {
        CommentDialog dialog = new CommentDialog(activity);
        dialog.setSubmitListener((content, rate) -> events.add(rate + ":" + content));
        dialog.show();
        Button confirm = dialog.findViewById(R.id.comment_dialog_confirm_btn);
        TextView tip = dialog.findViewById(R.id.comment_dialog_tip_tv);

        // Without a rating, submit must not be called and the tip turns red.
        confirm.performClick();
        assertTrue(events.isEmpty());
        assertEquals(activity.getResources().getColor(R.color.text_color_ff4a4a), tip.getCurrentTextColor());

        ((RatingBar) dialog.findViewById(R.id.comment_dialog_rate_rb)).setRating(4);
        confirm.performClick();
        // With four stars and no text typed, the submitted content is the level-4 hint and the
        // rate arrives as 4.0.
        assertEquals(Arrays.asList("4.0:" + activity.getString(R.string.to_comment_level_04)), events);
    }
}
