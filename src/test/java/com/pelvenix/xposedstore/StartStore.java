package com.pelvenix.xposedstore;

import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.client.statistics.StatisticsDrained;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.model.TopicModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

/**
 * The README's start command (mvn -B -q test -Dtest=StartStore): the replacement server on loopback, the app
 * from its launcher activity, and what its home screen shows, printed. Not a test: surefire's defaults skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStore {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    @Test
    public void start() throws Exception {
        // the device's clock reads today, not 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StoreServer.startOnce();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(5000, splash::isFinishing);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitUntil(10000, () -> home.loadingView.getVisibility() == View.GONE);

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("Dialog:  " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Banner topics:");
        for (String topic : bannerTopics(home)) System.out.println("  " + topic);
        rows("Hot apps", home.hotAdapter, home.hotGridView);
        System.out.println("Categories:");
        for (CategoryModel category : home.categoryAdapter.getItems()) System.out.println("  " + category.getName());
        rows("List", home.appAdapter, home.listView);
    }

    /** Page by page, as one swipes the banner, the topic that a tap on the shown page opens, until the first comes round again. */
    private static List<String> bannerTopics(MainActivity home) {
        // as a finger on the banner does, so that its timer turns no page meanwhile
        home.bannerView.stopAutoScroll();
        ViewPager pager = (ViewPager) home.bannerView.findViewById(R.id.home_banner_viewpager);
        List<String> topics = new ArrayList<>();
        for (int page = 0; ; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).findViewById(R.id.image_banner_bg).performClick();
            }
            String name = ((TopicModel) shadowOf(home).getNextStartedActivity().getSerializableExtra("act_key_topic")).getName();
            if (topics.contains(name)) return topics;
            topics.add(name);
        }
    }

    private static void rows(String title, Adapter adapter, ViewGroup parent) {
        System.out.println(title + ":");
        for (int i = 0; i < adapter.getCount(); i++) System.out.println("  " + texts(adapter.getView(i, null, parent)));
    }

    /** The shown texts of a view and its children, in reading order. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = texts(((ViewGroup) v).getChildAt(i));
            s += s.isEmpty() || child.isEmpty() ? child : "  " + child;
        }
        return s;
    }
}
