package com.pelvenix.xposedstore;

import static com.pelvenix.xposedstore.FrameworkJobsTest.idleWithClockUntil;
import static com.pelvenix.xposedstore.FrameworkJobsTest.shellRan;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.client.statistics.StatisticsDrained;
import com.pelvenix.xposedstore.install.FrameStorage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * With the framework active and its bridge jar missing, MainActivity extracts the jar and copies it in through
 * the root shell. A sandbox of its own (the shadow), so it starts no store server: one per JVM binds the port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RebootPromptTest.ActiveFramework.class)
public class BridgeJarCopyTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    @After
    public void tearDown() {
        System.clearProperty("libsuperuser.su.granted");
    }

    @Test
    public void missingBridgeJarIsCopiedFromTheExtractedOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("libsuperuser.su.granted", "true");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleWithClockUntil(() -> FrameStorage.isJarUpdateSucceed(app));
        File jar = new File(app.getApplicationInfo().dataDir, "bin/XposedBridge.jar");
        assertTrue(shellRan("cp -a " + jar.getAbsolutePath() + " /system/framework/XposedBridge.jar"));
    }
}
