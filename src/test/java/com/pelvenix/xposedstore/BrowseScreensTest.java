/*
 * Robolectric tests that build each screen activity from the intent its own static start method
 * produces, then wait for the local StoreServer's answers to reach the views. The server starts
 * once for the class, and StatisticsDrained waits after each test for that test's statistics
 * uploads to finish. started() captures the intent from a throwaway activity, and assertShows and
 * waitUntil poll until a condition holds or the timeout ends.
 */
package com.pelvenix.xposedstore;

import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.model.TopicModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import storeserver.StoreServer;

/** Each browse screen, started as the app starts it, inflates and shows its first state. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    @BeforeClass
    public static void startServer() {
        // The screens load their data from this server; startOnce reuses a server that is already
        // running in the JVM.
        StoreServer.startOnce();
    }

    @Test
    public void splashOpensHomeAndCloses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the 2 s Timer starts the home screen, then finishes the splash, from its own thread
        waitUntil(5000, splash::isFinishing);
        // The shadow records the started intent instead of launching it, and the splash must have
        // started MainActivity before it finished.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // left with Back before the 2 s, the splash opens nothing
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the activity is torn down well before the timer's 2 s run out.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Sleeps past the 2 s timer with a margin, so any start the timer made would be recorded
        // by now.
        Thread.sleep(2500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void homeShowsCompetitiveListFromMainAnswer() throws Exception {
        // setup() runs create, start and resume, and the list then fills asynchronously from the
        // server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(main, "状态栏美化");
        // Once the list shows, the loading view must be hidden; the test reads loadingView
        // directly as a field.
        assertEquals(View.GONE, main.loadingView.getVisibility());
    }

    @Test
    public void topicListShowsTitleAndTopicApps() throws Exception {
        // A TopicModel holding only an id and a name is enough for startForTopic. The header then
        // shows that name after a prefix and a bullet.
        TopicModel topic = new Gson().fromJson("{\"topicId\":\"1\",\"name\":\"新手必备\"}", TopicModel.class);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class,
                started(from -> CommonActivity.startForTopic(from, topic))).setup().get();
        assertEquals("专题 \u2022 新手必备",
                ((TextView) screen.findViewById(R.id.header_title_txt)).getText().toString());
        assertShows(screen, "广告拦截");
    }

    @Test
    public void searchButtonShowsMatchingApps() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                started(SearchActivity::start)).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("输入法");
        // Typing text alone shows the delete icon, and the search runs only on the button click.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_delete_iv).getVisibility());
        search.findViewById(R.id.search_btn_v).performClick();
        assertShows(search, "输入法增强");
    }

    @Test
    public void detailShowsAppNameAndPages() throws Exception {
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                started(from -> AppDetailActivity.start(from, "com.example.module.statusbar"))).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.app_detail_name_txt);
        // The name comes from the server, so this polls for up to 10 s instead of asserting at
        // once.
        waitUntil(10000, () -> "状态栏美化".equals(name.getText().toString()));
        // contentView must be visible once the details have loaded.
        assertEquals(View.VISIBLE, detail.contentView.getVisibility());
        // details, tutorial (this app has one), comments
        assertEquals(3, detail.viewPager.getAdapter().getCount());
    }

    @Test
    public void screenshotViewerOpensOnGivenPicture() {
        // With two URLs and start index 1, the pager must open on the second picture.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                "http://store.example/files/pic/shot1.png", "http://store.example/files/pic/shot2.png"));
        AppDetailIntroImageActivity viewer = Robolectric.buildActivity(AppDetailIntroImageActivity.class,
                started(from -> AppDetailIntroImageActivity.start(from, urls, 1))).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.app_intro_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A tap on a page view must finish the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void licencePageShowsLoadingView() {
        AppLicenseProtocolActivity page = Robolectric.buildActivity(AppLicenseProtocolActivity.class,
                started(AppLicenseProtocolActivity::start)).setup().get();
        // Checked right after setup, before any load could finish, so the loading view is still
        // visible.
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
    }

    /** Calls a screen's own start method from a plain activity and returns the intent it sent. */
    private static Intent started(Consumer<Activity> startMethod) {
        // The shadow of this plain activity records the intent instead of launching it.
        // buildActivity then receives that intent, so the screen gets the extras its start method
        // set.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        startMethod.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits (10 s at most) until a shown view of the screen, list rows included, has this text. */
    private static void assertShows(Activity screen, String text) throws Exception {
        // Screens.shows searches the screen's shown views, and polling gives the server's answer
        // time to arrive.
        waitUntil(10000, () -> Screens.shows(screen, text));
    }

}
