/*
 * Runs downloads through DownloadManager against the loopback store server and checks task states,
 * saved files, the tasks kept in the database, and the change and remove broadcasts. setUp drops
 * the manager singleton and registers a receiver that records each broadcast as "action package";
 * tearDown closes the database and drops the manager again. restart() drops the singleton so the
 * next getInstance() reads the tasks back, which is how the tests check what survives an app
 * restart. Tests run the main looper with idleUntil until a task reaches FINISHED or ERROR, or a
 * broadcast arrives.
 */
package com.pelvenix.xposedstore.download;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import com.client.statistics.StatisticsDrained;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import storeserver.StoreServer;

/** Downloads from the loopback store server through the manager, its database and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();


    /**
     * The action names the manager broadcasts; setUp's filter takes both.
     */
    private static final String CHANGE = "com.pelvenix.xposedstore.download.change";
    private static final String REMOVE = "com.pelvenix.xposedstore.download.remove";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by setUp's receiver, one "action package" entry per broadcast, in arrival order.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Context app;

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        Downloads.dropManager();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(CHANGE);
        filter.addAction(REMOVE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The package comes from the intent's "download_pkg" extra.
                broadcasts.add(intent.getAction() + " " + intent.getExtras().getString("download_pkg"));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        Downloads.reset();
    }

    @Test
    public void downloadFinishesIsKeptAfterRestartAndOpensTheInstaller() throws Exception {
        String pkg = "com.example.module.chat";
        DownloadManager dm = DownloadManager.getInstance();
        DownloadTask task = dm.getTask(pkg, 5);
        // The store.example host reaches the loopback store server; this apk exists in its data
        // folder.
        task.setDownloadUrl("http://store.example/files/apk/com.example.module.chat-5.apk");
        dm.startDownload(task);
        idleUntil(10000, () -> task.getState() == DownloadState.FINISHED || task.getState() == DownloadState.ERROR);

        assertEquals(DownloadState.FINISHED, task.getState());
        assertEquals(100, task.getProgress());
        // The saved file must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/apk/com.example.module.chat-5.apk")),
                Files.readAllBytes(Paths.get(task.getSavePath())));
        // At least two broadcasts arrive during a download, and one is a change for this package.
        assertTrue(broadcasts.toString(), broadcasts.size() >= 2 && broadcasts.contains(CHANGE + " " + pkg));
        // The finished state is kept in the database, so a fresh manager reads it back.
        assertEquals(DownloadState.FINISHED, restart().findTask(pkg).getState());

        // Installing opens a VIEW activity for the saved apk with the package-archive type.
        DownloadManager.getInstance().install(app, task);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(task.getSavePath(), installer.getData().getPath());
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        // A store of its own with one 64 KB file, so that the partial file is past xUtils' 512-byte check.
        File data = tmp.newFolder();
        byte[] body = new byte[64 * 1024];
        // A fixed seed gives the same 64 KB body every run.
        new Random(7).nextBytes(body);
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/big.apk").toPath(), body);
        Files.write(new File(data, "store.json").toPath(),
                "{\"apps\":[],\"categories\":[],\"topics\":[],\"frames\":[]}".getBytes("UTF-8"));
        int port;
        // Port 0 lets the system pick a free loopback port; the socket is closed again so the new
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        new StoreServer("127.0.0.1", port, data);

        DownloadManager dm = DownloadManager.getInstance();
        DownloadTask task = dm.getTask("com.example.big", 1);
        // Same host as the shared server, but on this server's own port.
        task.setDownloadUrl("http://store.example:" + port + "/files/big.apk");
        // The first half as left by an earlier pause, marked so that a fresh download would not keep it.
        byte[] partial = Arrays.copyOf(body, body.length / 2);
        for (int i = 0; i < partial.length - 512; i++) {
            // Every byte but the last 512 of the half is flipped, so the saved file shows whether
            // the download kept the partial data or fetched it again.
            partial[i] ^= 0x55;
        }
        // The partial file lies next to the save path with a .tmp suffix, where a resumed download
        // continues it.
        File temp = new File(task.getSavePath() + ".tmp");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), partial);

        dm.startDownload(task);
        // Stopped right after starting; the 300 ms idle with a never-true condition only runs the
        // looper for that long.
        dm.stopDownload(task);
        idleUntil(300, () -> false);
        assertEquals(DownloadState.STOPPED, task.getState());
        // Stopping leaves the partial file in place for the resume.
        assertTrue(temp.exists());

        dm.startDownload(task);
        idleUntil(10000, () -> task.getState() == DownloadState.FINISHED || task.getState() == DownloadState.ERROR);
        assertEquals(DownloadState.FINISHED, task.getState());
        byte[] expected = body.clone();
        // Expected bytes: the flipped first half as written, then the true second half from 32 KB
        // on, which only a resume from the partial file produces.
        System.arraycopy(partial, 0, expected, 0, partial.length);
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(task.getSavePath())));
    }

    @Test
    public void missingFileEndsInError() throws Exception {
        DownloadManager dm = DownloadManager.getInstance();
        DownloadTask task = dm.getTask("com.example.module.keyboard", 9);
        task.setDownloadUrl("http://store.example/files/apk/missing.apk");
        dm.startDownload(task);
        idleUntil(10000, () -> task.getState() == DownloadState.ERROR || task.getState() == DownloadState.FINISHED);
        assertEquals(DownloadState.ERROR, task.getState());
        // A failed download leaves no file at the save path.
        assertFalse(new File(task.getSavePath()).exists());
    }

    @Test
    public void restartStopsUnfinishedTaskAndRemovalIsBroadcast() throws Exception {
        String pkg = "com.example.module.battery";
        DownloadManager before = DownloadManager.getInstance();
        DownloadTask task = before.getTask(pkg, 4);
        task.setDownloadUrl("http://store.example/files/apk/com.example.module.battery-4.apk");
        before.startDownload(task);

        // The restart happens while the download is still running.
        DownloadManager dm = restart();
        DownloadTask reloaded = dm.findTask(pkg);
        // An unfinished task read back from the database comes back as STOPPED.
        assertEquals(DownloadState.STOPPED, reloaded.getState());
        // Stops the first manager's download, which would otherwise keep running after the
        // restart.
        before.stopDownload(task);

        dm.removeTask(reloaded);
        // The remove broadcast may come later, so the looper runs until it arrives.
        idleUntil(10000, () -> broadcasts.contains(REMOVE + " " + pkg));
        assertTrue(broadcasts.toString(), broadcasts.contains(REMOVE + " " + pkg));
        assertFalse(dm.getTasks().contains(reloaded));
        assertNull(dm.findTask(pkg));
        // The removal also reaches the database: a further restart does not find the task.
        assertNull(restart().findTask(pkg));
    }

    @Test
    public void newTaskStateFollowsInstalledVersionAndCompleteFile() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.module.gesture";
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installed at version code 3, so the same code is INSTALLED and a higher one is UPDATE.
        shadowOf(app.getPackageManager()).installPackage(info);
        DownloadManager dm = DownloadManager.getInstance();
        File complete = new File(dm.getSavePath("com.example.module.adblock", 2));
        complete.getParentFile().mkdirs();
        // A single byte at the save path is enough for a new task to start as FINISHED.
        Files.write(complete.toPath(), new byte[] {1});

        assertEquals(DownloadState.INSTALLED, dm.getTask("com.example.module.gesture", 3).getState());
        assertEquals(DownloadState.UPDATE, dm.getTask("com.example.module.gesture", 4).getState());
        assertEquals(DownloadState.FINISHED, dm.getTask("com.example.module.adblock", 2).getState());
        // A package with no install and no file starts at BEGIN.
        assertEquals(DownloadState.BEGIN, dm.getTask("com.example.module.keyboard", 1).getState());
    }

    /** A new manager, as after an app restart: it reads the tasks back from the database. */
    private static DownloadManager restart() throws Exception {
        Downloads.dropManager();
        return DownloadManager.getInstance();
    }


}
