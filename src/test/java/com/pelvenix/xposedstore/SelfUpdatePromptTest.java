/*
 * Checks the update dialog that the home screen shows for the app itself. setUp clears downloads
 * and zeroes the last check and dialog times with the clock set to now, and each MainActivity
 * setup may then show an UpdateDialog, counted through prompts. Three home screens are started,
 * expecting two dialogs and no third. The second dialog is then driven through a click without
 * network, a mobile-data confirmation and a download compared byte for byte with the stub server's
 * file, and last it starts the installer. tearDown removes the downloaded file and the cached
 * version.
 */
package com.pelvenix.xposedstore;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.TextView;

import com.client.statistics.StatisticsDrained;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.Downloads;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import storeserver.StoreServer;

/** The home screen offers the store's newer version at most twice a day and installs it from the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdatePromptTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();


    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        // tearDown runs first as well, so a file or cached version left by an earlier test cannot
        // count here.
        tearDown();
        x.getDb(Downloads.DB).delete(DownloadTask.class);
        // once-a-day checks need a clock that reads today, and no check or prompt yet today (AppPrefs keeps one
        // preferences object for all tests)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppPrefs.setCheckUpdateTime(RuntimeEnvironment.getApplication(), 0);
        AppPrefs.setUpdateDialogTime(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Version 2 matches the file name of the offered APK, so this is the file the test
        // downloads.
        new File(DownloadManager.getInstance().getSavePath(RuntimeEnvironment.getApplication().getPackageName(), 2)).delete();
        // Clearing the cached version keeps a later test from starting with this test's offer.
        ConfigCache.saveAppVersion(RuntimeEnvironment.getApplication(), null);
        Downloads.reset();
    }

    @Test
    public void promptShowsOnTwoStartsADayAndItsButtonInstallsTheDownload() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog shows asynchronously, so its count is waited for.
        waitUntil(10000, () -> prompts().size() == 1);
        TextView content = (TextView) prompts().get(0).findViewById(R.id.app_update_dialog_content_tv);
        assertEquals("修复若干问题\n下载更稳定", content.getText().toString());

        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(10000, () -> prompts().size() == 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A third start on the same day must add no dialog: idleUntil returns false because the
        // count stays at two for the full second.
        assertFalse(idleUntil(1000, () -> prompts().size() > 2));

        // The second dialog is driven from here on; the first is never dismissed.
        UpdateDialog prompt = prompts().get(1);
        // without a network nothing starts, and the button stays on for another try
        ConnectivityManager connectivity = (ConnectivityManager) prompt.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the click without one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        prompt.findViewById(R.id.app_update_dialog_confirm_btn).performClick();
        assertTrue(prompt.findViewById(R.id.app_update_dialog_confirm_btn).isClickable());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        prompt.findViewById(R.id.app_update_dialog_confirm_btn).performClick();
        // on mobile data the app asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_btn).performClick();
        TextView percent = (TextView) prompt.findViewById(R.id.app_update_dialog_precent_tv);
        // The percent text reaching 100% marks the download as complete before the file is
        // compared.
        waitUntil(10000, () -> "100%".equals(percent.getText().toString()));
        String apk = DownloadManager.getInstance().getSavePath(prompt.getContext().getPackageName(), 2);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/apk/com.pelvenix.xposedstore-2.apk")),
                Files.readAllBytes(Paths.get(apk)));

        // After the download the button is clickable again, and this time it starts the installer.
        assertTrue(prompt.findViewById(R.id.app_update_dialog_confirm_btn).isClickable());
        prompt.findViewById(R.id.app_update_dialog_confirm_btn).performClick();
        // The installer intent is read from the application's shadow rather than from an
        // activity's.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk, installer.getData().getPath());
    }

    /**
     * Shown dialogs build up over every start in this test, so the list size counts prompts, in
     * the order they were shown.
     */
    private static List<UpdateDialog> prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog)
                .map(d -> (UpdateDialog) d).collect(Collectors.toList());
    }
}
