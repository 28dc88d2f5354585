/*
 * Drives one home screen through its links in a fixed order: each click is followed by next, which
 * pops the intent the activity queued and checks its target, so every click must start exactly one
 * screen before the next check. The later clicks are spaced 350 ms apart, and the test ends with
 * two presses of back.
 */
package com.pelvenix.xposedstore;

import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.client.statistics.StatisticsDrained;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import storeserver.StoreServer;

/** The home screen's links open the right screens; back closes it only when pressed twice. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Test
    public void linksOpenTheirScreensAndTwoBacksClose() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup alone does not fill both adapters; the paused main looper is idled until they
        // exist, and the test fails after 10 s.
        waitUntil(10000, () -> main.appAdapter != null && main.hotAdapter != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays out the rows

        main.findViewById(R.id.main_new_app_txt).performClick();
        assertEquals(CommonActivity.ActType.ACT_NEW_APP_LSIT,
                next(main, CommonActivity.class).getSerializableExtra("act_key_type"));
        // grid positions index the hot list (most downloaded first)
        main.hotGridView.performItemClick(main.hotGridView.getChildAt(1), 1, 1);
        assertEquals("com.example.module.chat", next(main, AppDetailActivity.class).getStringExtra("package_name"));
        Thread.sleep(350); // the @Event-bound views below drop taps closer than 300 ms
        // the first app row comes after the pull-to-refresh header and the home header
        PullToRefreshListView list = main.listView;
        int row = list.getHeaderViewsCount();
        // getChildAt counts only the rows laid out, so the adapter position is shifted by the
        // first visible one; unscrolled, with the two headers, row is 2 and the child index is 2
        // as well.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        assertEquals("com.example.module.statusbar",
                next(main, AppDetailActivity.class).getStringExtra("package_name"));
        Thread.sleep(350);
        main.findViewById(R.id.et_search_edit).performClick();
        next(main, SearchActivity.class);
        Thread.sleep(350);
        main.findViewById(R.id.main_admin_iv).performClick();
        next(main, ManagementActivity.class);

        // The first back only shows the toast and keeps the activity; the second, with no delay
        // between them, finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Each call consumes one queued intent, so calls must match the clicks one to one; with
     * nothing queued the intent is null and the test errors.
     */
    private static Intent next(MainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
