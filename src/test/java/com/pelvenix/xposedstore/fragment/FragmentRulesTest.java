package com.pelvenix.xposedstore.fragment;

import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.MgInstalledActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.AppCommentModel;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;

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

/** J6 comment tab (post, paging) and J13 installed modules, through the screens that host them. */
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
        waitUntil(10000, () -> tab.commentAdapter != null);
        assertEquals(3, comments(tab).size());

        tab.postComment("很好用", 4);
        waitUntil(10000, () -> comments(tab).size() == 4);
        AppCommentModel mine = comments(tab).get(0);
        assertEquals(1, mine.getState());
        assertEquals("很好用", mine.getCommentDesc());

        // now 2 pages: the first is shorter than the screen, yet scrolling to its end loads the second
        AppCommentFragment again = openCommentTab(CHAT);
        waitUntil(10000, () -> {
            if (again.commentAdapter == null) return false;
            again.commentList.scrollListBy(again.commentList.getHeight());
            return comments(again).size() == 4;
        });
        AppCommentModel stored = comments(again).get(0);
        assertEquals("很好用", stored.getCommentDesc());
        assertEquals(4f, stored.getRate(), 0f);
        assertEquals(1, stored.getState());
    }

    @Test
    public void installedModulesAreSplitByWhiteListAndReloadedAfterRemoval() throws Exception {
        installModule("com.example.module.volume");
        installModule("com.example.module.battery");
        installModule("com.example.module.gesture");
        ListStorage.saveWhiteList(Arrays.asList("com.example.module.volume", "com.example.module.adblock"));

        MgInstalledActivity screen = Robolectric.buildActivity(MgInstalledActivity.class).setup().get();
        InstalledModulesFragment page = (InstalledModulesFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.mg_installed_content_fl);
        waitUntil(10000, () -> page.listView.getAdapter() != null);
        SectionedBaseAdapter first = (SectionedBaseAdapter) page.listView.getAdapter();
        assertEquals(Arrays.asList(Arrays.asList("com.example.module.volume"),
                Arrays.asList("com.example.module.battery", "com.example.module.gesture")), sections(first));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.module.battery");
        screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.module.battery", null)));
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
        AppCommentFragment[] tab = new AppCommentFragment[1];
        waitUntil(10000, () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof AppCommentFragment && f.getView() != null) tab[0] = (AppCommentFragment) f;
            }
            return tab[0] != null;
        });
        return tab[0];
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
            names.sort(null);
            sections.add(names);
        }
        return sections;
    }

}
