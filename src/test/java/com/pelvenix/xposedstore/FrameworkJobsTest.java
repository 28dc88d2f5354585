/*
 * Robolectric tests that start MainActivity against the local StoreServer and check two start-up
 * jobs by their side effects: commands logged under the Shell tag and the stored whitelist. Each
 * test sets the root-granted system property and syncs SystemClock to wall time. Delayed work then
 * runs as the main looper is advanced 100 ms at a time between polls. shellRan and
 * idleWithClockUntil are package-visible so other tests in this package can use them.
 */
package com.pelvenix.xposedstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.client.statistics.StatisticsDrained;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ListStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

/** Jobs MainActivity runs at start: the framework zip install and the daily whitelist. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    private Context app;

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Aligns SystemClock's wall time with the real clock, so code reading the current time
        // sees today rather than Robolectric's starting value.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // This is a JVM-wide system property, so tearDown clears it to keep it out of later tests.
        System.setProperty("libsuperuser.su.granted", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("libsuperuser.su.granted");
    }

    @Test
    public void downloadedZipMatchingTheServerIsFlashedAfterTheDelay() throws Exception {
        File zip = new File(app.getApplicationInfo().dataDir, "sdk.zip");
        // Copies the server's own zip into the data directory, so the file there matches what the
        // server offers.
        Files.copy(Paths.get("stubs/server/data/files/frame/xposed-sdk26-35.zip"), zip.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        AppPrefs.setFrameInstallMessage(app, null); // AppPrefs keeps one preferences object for all tests
        Robolectric.buildActivity(MainActivity.class).setup();
        // Flashing runs on a delay through the main looper, so the clock must advance until the
        // shell logs update-binary with the zip path.
        idleWithClockUntil(() -> shellRan("update-binary 2 1 " + zip.getAbsolutePath()));
        // The update-binary entry must also have been extracted from the same zip with unzip.
        assertTrue(shellRan("unzip -o " + zip.getAbsolutePath() + " META-INF/com/google/android/update-binary"));
    }

    @Test
    public void whitelistIsFetchedAtStartAndNotAgainTheSameDay() throws Exception {
        // A check time of 0 marks the last fetch as long past, so the first start must fetch.
        AppPrefs.setCheckWhiteListTime(app, 0);
        ListStorage.saveWhiteList(Collections.<String>emptyList());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A package from the server's whitelist appearing in storage shows that the fetch and the
        // save both ran.
        idleWithClockUntil(() -> ListStorage.loadWhiteList().contains("com.example.module.adblock"));

        // Empties the list again, and a second start on the same day must not refill it.
        ListStorage.saveWhiteList(Collections.<String>emptyList());
        Robolectric.buildActivity(MainActivity.class).setup();
        // idleWithClock returns false when the 2 s pass without the condition ever holding, which
        // is the expected outcome here.
        assertFalse(idleWithClock(2000, () -> !ListStorage.loadWhiteList().isEmpty()));
    }

    /** Whether the root shell stand-in was given a command containing this text. */
    static boolean shellRan(String command) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Shell")) {
            // Only messages marked with "# " count, and the command only has to appear as a
            // substring of one.
            if (item.msg.contains("# ") && item.msg.contains(command)) {
                return true;
            }
        }
        return false;
    }

    static void idleWithClockUntil(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", idleWithClock(10000, condition));
    }

    /** The app's delayed tasks need the main looper's clock to move: 100 ms at each turn. */
    private static boolean idleWithClock(long timeoutMs, Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper's clock by 100 ms, runs whatever falls due, then
        // checks the condition; MainLooper.idleUntil applies the timeout.
        return MainLooper.idleUntil(timeoutMs, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
