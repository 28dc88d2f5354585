/*
 * Opens the app-detail, list and installed-module screens the way the app starts them and checks
 * the fragments they host against the loopback store server. The helpers build a plain Activity,
 * call the screen's own start method, and build the target activity from the intent it started;
 * waitUntil then polls until the fragment's asynchronous load has set its adapter. The load-more
 * test feeds hand-made responses straight to each fragment's callback instead of the server's
 * answer. The installed-module test works on the shadow package manager and the saved white list.
 */
package com.pelvenix.xposedstore.fragment;

import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.CommonActivity;
import com.pelvenix.xposedstore.MgInstalledActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.http.AppResponse;
import com.pelvenix.xposedstore.http.CategoryResponse;
import com.pelvenix.xposedstore.http.TopicResponse;
import com.pelvenix.xposedstore.model.AppCommentModel;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storeserver.StoreServer;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/** The comment tab (post, paging) and the installed modules, through the screens that host them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentRulesTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    private static final String CHAT = "com.example.module.chat";

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Test
    public void postedCommentComesFirstAndAShortFirstPageStillLoadsTheNext() throws Exception {
        // the store holds 3 approved comments for this app: one page of 3
        AppCommentFragment tab = openCommentTab(CHAT);
        // The adapter is only set once the first page has arrived from the server.
        waitUntil(10000, () -> tab.commentAdapter != null);
        assertEquals(3, comments(tab).size());

        tab.postComment("很好用", 4);
        // The list grows from 3 to 4 once the post has gone through.
        waitUntil(10000, () -> comments(tab).size() == 4);
        // The new comment is shown at the top, before the three already there.
        AppCommentModel mine = comments(tab).get(0);
        assertEquals(1, mine.getState());
        assertEquals("很好用", mine.getCommentDesc());

        // now 2 pages: the first is shorter than the screen, yet scrolling to its end loads the second
        AppCommentFragment again = openCommentTab(CHAT);
        // Each poll scrolls the list by its own height, so the end of the short first page comes
        // into view and triggers the load of the second page, until all four comments are there.
        waitUntil(10000, () -> {
            if (again.commentAdapter == null) return false;
            again.commentList.scrollListBy(again.commentList.getHeight());
            return comments(again).size() == 4;
        });
        // Read through a freshly opened tab, so text, rating 4 and state come from the server, not
        // from the posting fragment.
        AppCommentModel stored = comments(again).get(0);
        assertEquals("很好用", stored.getCommentDesc());
        assertEquals(4f, stored.getRate(), 0f);
        assertEquals(1, stored.getState());
    }

    /** A load-more that the store answers with a failure, or with no list, ends: the footer offers a retry or the next load. */
    @Test
    public void loadMoreAnsweredWithoutAPageEnds() throws Exception {
        AppListFragment apps = (AppListFragment) openList(CommonActivity.ActType.ACT_HOT_LSIT);
        waitUntil(10000, () -> apps.adapter != null);
        // Starts a load-more, then answers it directly through the fragment's callback, without
        // the server.
        apps.onLoadMore();
        new AppListCallback(apps).onSuccess(new Gson().fromJson("{\"success\":false}", AppResponse.class));
        assertLoadFailed(apps.listView, apps.loadingMore);

        TopicFragment topics = (TopicFragment) openList(CommonActivity.ActType.ACT_TOPIC);
        waitUntil(10000, () -> topics.adapter != null);
        topics.onLoadMore();
        new TopicCallback(topics).onSuccess(new Gson().fromJson("{\"success\":false}", TopicResponse.class));
        assertLoadFailed(topics.topicList, topics.loadingMore);

        CategoryFragment categories = (CategoryFragment) openList(CommonActivity.ActType.ACT_CATEGORY);
        waitUntil(10000, () -> categories.adapter != null);
        categories.onLoadMore();
        // A successful answer with totalPage 2 but no list ends the load without a failure.
        new CategoryCallback(categories).onSuccess(new Gson().fromJson("{\"success\":true,\"totalPage\":2}", CategoryResponse.class));
        assertFalse(categories.loadingMore);
        categories.onLoadMore();
        // A second load-more answered with a failure then shows the failure footer.
        new CategoryCallback(categories).onSuccess(new Gson().fromJson("{\"success\":false}", CategoryResponse.class));
        assertLoadFailed(categories.listView, categories.loadingMore);
    }

    @Test
    public void installedModulesAreSplitByWhiteListAndReloadedAfterRemoval() throws Exception {
        installModule("com.example.module.volume");
        installModule("com.example.module.battery");
        installModule("com.example.module.gesture");
        // adblock is white-listed but not installed, so it shows in no section.
        ListStorage.saveWhiteList(Arrays.asList("com.example.module.volume", "com.example.module.adblock"));

        MgInstalledActivity screen = Robolectric.buildActivity(MgInstalledActivity.class).setup().get();
        InstalledModulesFragment page = (InstalledModulesFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.mg_installed_content_fl);
        waitUntil(10000, () -> page.listView.getAdapter() != null);
        SectionedBaseAdapter first = (SectionedBaseAdapter) page.listView.getAdapter();
        // Installed modules on the white list form the first section, the others the second.
        assertEquals(Arrays.asList(Arrays.asList("com.example.module.volume"),
                Arrays.asList("com.example.module.battery", "com.example.module.gesture")), sections(first));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.module.battery");
        // The removal broadcast makes the page reload its list from the package manager.
        screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.module.battery", null)));
        // The page sets a new adapter when it reloads, so the wait compares against the first
        // adapter object.
        waitUntil(10000, () -> page.listView.getAdapter() != first);
        assertEquals(Arrays.asList(Arrays.asList("com.example.module.volume"),
                Arrays.asList("com.example.module.gesture")), sections((SectionedBaseAdapter) page.listView.getAdapter()));
    }

    /** Opens the detail screen as the app does and waits for its comment tab. */
    private static AppCommentFragment openCommentTab(String pkg) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(from, pkg);
        FragmentActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // A one-element array, since the lambda below can only assign into an effectively final
        // variable.
        AppCommentFragment[] tab = new AppCommentFragment[1];
        waitUntil(10000, () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // Only a comment fragment whose view already exists counts, so the caller can use
                // its list.
                if (f instanceof AppCommentFragment && f.getView() != null) tab[0] = (AppCommentFragment) f;
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /** Opens a list screen as the home screen's links do and gives its page. */
    private static Fragment openList(CommonActivity.ActType type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startForType(from, type);
        FragmentActivity list = Robolectric.buildActivity(CommonActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The list screen places its page in R.id.container.
        return list.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The load-more is over, and the list's last footer tells that it failed. */
    private static void assertLoadFailed(PullToRefreshListView list, boolean loadingMore) {
        assertFalse(loadingMore);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The last row of the list with its header and footer rows is the footer.
        TextView footer = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.pull_to_refresh_text);
        assertEquals(list.getContext().getString(R.string.ptrl_load_fail), footer.getText().toString());
    }

    private static List<AppCommentModel> comments(AppCommentFragment tab) {
        return tab.commentAdapter.getItems();
    }

    private static void installModule(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // The "xposedmodule" meta-data flag marks the package as a module, so the installed-module
        // page lists it.
        info.applicationInfo.metaData.putBoolean("xposedmodule", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The package names shown in each section, sorted. */
    private static List<List<String>> sections(SectionedBaseAdapter adapter) {
        List<List<String>> sections = new ArrayList<>();
        for (int s = 0; s < adapter.getSectionCount(); s++) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < adapter.getCountForSection(s); i++) {
                names.add(((PackageInfo2) adapter.getItem(s, i)).pkgName);
            }
            // Sorted so the order within a section does not matter to the assertions.
            names.sort(null);
            sections.add(names);
        }
        return sections;
    }

}
