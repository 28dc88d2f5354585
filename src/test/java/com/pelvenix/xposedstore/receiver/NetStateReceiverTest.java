/*
 * Sends CONNECTIVITY_ACTION broadcasts with a shadowed active network to exercise NetStateReceiver
 * together with DownloadManager. With the Wi-Fi-only download preference on, a mobile connection
 * must stop a download held open by a socket that never answers. With auto-update on and
 * autoDownloadOnWifi set, a Wi-Fi connection must create a task for each update stored in
 * ListStorage and run it to completion against the stub store. setUp first runs tearDown and
 * clears the DownloadTask table, so each test starts with no APK files, no stored updates and no
 * task rows, whatever ran before.
 */
package com.pelvenix.xposedstore.receiver;

import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.client.statistics.StatisticsDrained;
import com.google.gson.Gson;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.Downloads;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ListStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.x;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import storeserver.StoreServer;

/** The manifest's network receiver: mobile data pauses downloads, Wi-Fi queues the stored module updates. */
@RunWith(RobolectricTestRunner.class)
public class NetStateReceiverTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    private static final String THEME = "com.example.module.theme";
    private static final String VOLUME = "com.example.module.volume";

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        // Runs the cleanup first as well, so leftovers from another test class or an aborted run
        // cannot make a task look finished or already queued.
        tearDown();
        // Drops stored task rows so getTask and findTask below only see tasks created in this
        // test.
        x.getDb(Downloads.DB).delete(DownloadTask.class);
    }

    @After
    public void tearDown() throws Exception {
        // downloads share one folder in a run: leave none of these apps downloaded for other tests
        for (String apk : new String[] {DownloadTask.getSavePath(THEME, 6), DownloadTask.getSavePath(VOLUME, 2)}) {
            new File(apk).delete();
            // The partial file a running download writes beside the final APK.
            new File(apk + ".tmp").delete();
        }
        // An empty list removes the updates the Wi-Fi test stored.
        ListStorage.saveModels(Collections.<AppModel>emptyList());
        Downloads.reset();
    }

    @Test
    public void mobileDataPausesTheRunningDownloadWhenDownloadsAreWifiOnly() throws Exception {
        // a server that takes the connection and never answers keeps the download running
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DownloadTask task = DownloadManager.getInstance().getTask(THEME, 6);
            task.setDownloadUrl("http://store.example:" + stalled.getLocalPort() + "/files/apk/" + THEME + "-6.apk");
            DownloadManager.getInstance().startDownload(task);
            waitUntil(10000, () -> task.getState() == DownloadState.STARTED);
            // Turned on only after the task reached STARTED, so the stop checked below has to come
            // from the mobile broadcast.
            AppPrefs.setDownloadOnlyInWifi(app, true);

            connect(ConnectivityManager.TYPE_MOBILE);
            // Checked right after connect, which drains the main looper, so the receiver must have
            // stopped the task during that delivery.
            assertEquals(DownloadState.STOPPED, task.getState());
        }
    }

    @Test
    public void wifiQueuesTheStoredUpdatesWhenAutoUpdateIsOn() throws Exception {
        // Wrapped in an ArrayList so saveModels gets a resizable list rather than the fixed-size
        // view from Arrays.asList.
        ListStorage.saveModels(new ArrayList<>(Arrays.asList(update(THEME, 6), update(VOLUME, 2))));
        AppPrefs.setUpdateAutoInWifi(app, true);
        NetStateReceiver.autoDownloadOnWifi = true; // as after the home screen closed (MainActivity.onDestroy)

        connect(ConnectivityManager.TYPE_WIFI);
        for (String pkg : new String[] {THEME, VOLUME}) {
            // The task must already exist, created by the receiver from the stored update for this
            // package.
            DownloadTask task = DownloadManager.getInstance().findTask(pkg);
            assertNotNull(pkg, task);
            // Each download must run to FINISHED from the stub store's files/apk folder.
            waitUntil(10000, () -> task.getState() == DownloadState.FINISHED);
        }
    }

    /** A module update as the background check stores it. */
    private static AppModel update(String pkg, int version) {
        // Only pkgName, versionCode and dlUrl are set; the URL follows the pkg-version.apk naming
        // the store serves, such as THEME-6.apk.
        return new Gson().fromJson("{\"pkgName\":\"" + pkg + "\",\"versionCode\":" + version
                + ",\"dlUrl\":\"http://store.example/files/apk/" + pkg + "-" + version + ".apk\"}", AppModel.class);
    }

    /** The system's broadcast of a network change, delivered to the manifest's receiver. */
    private void connect(int type) {
        // newInstance takes detailed state, network type, subtype 0, available true and state
        // CONNECTED, so the receiver finds a connected network of the given type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Goes to the receiver declared in the manifest, as the system's own broadcast would.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric queues broadcast delivery on the main looper; idling runs the receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
