/*
 * Drives FrameInstaller against the stub store. Each test saves a frame entry carrying a chosen
 * MD5 and starts a download of one fixed zip through an installer attached to a CoordinatorLayout
 * in a Robolectric activity. It then waits until the installer stores a failure message in
 * AppPrefs. A wrong MD5 must yield the MD5-error string and leave no sdk.zip in the app's data
 * directory. The zip's true MD5 must get past the check and end with the no-root message. The
 * StatisticsDrained rule wraps each test.
 */
package com.pelvenix.xposedstore.install;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.FileUtils2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import storeserver.StoreServer;

/** The framework zip comes from the store, is checked against the frame entry's MD5, then flashed. */
@RunWith(RobolectricTestRunner.class)
public class FrameInstallerTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    /**
     * Used both in the download URL under /files/ and as the local path under
     * stubs/server/data/files/, so the MD5 computed from the local copy matches the served bytes.
     */
    private static final String ZIP = "frame/xposed-sdk26-35.zip";

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    /** Downloads ZIP for a frame entry with this MD5 and returns the stored failure message. */
    private static String downloadWithMd5(String md5) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the CoordinatorLayout is built, so the layout is created with the app theme.
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout container = new CoordinatorLayout(activity);
        activity.setContentView(container);
        // The entry is parsed from JSON holding only frameMd5, so every other field keeps its Gson
        // default.
        ConfigCache.saveFrame(activity, new Gson().fromJson("{\"frameMd5\":\"" + md5 + "\"}", FrameModel.class));
        // Clearing it means the wait below can only end on the message written during this
        // download, not on one left by the previous test.
        AppPrefs.setFrameInstallMessage(activity, null); // AppPrefs keeps one preferences object for all tests

        FrameInstaller installer = new FrameInstaller(container);
        installer.setUrl("http://store.example/files/" + ZIP);
        // The download runs asynchronously; the installer reports its outcome by writing a message
        // into AppPrefs, which is what the helper waits for.
        installer.download();
        idleUntil(10000, () -> AppPrefs.getFrameInstallMessage(activity) != null);
        // If no message arrived within the wait, this returns null and the caller's assertion
        // fails on it.
        return AppPrefs.getFrameInstallMessage(activity);
    }

    @Test
    public void zipWithOtherMd5IsDeletedAndTheFailureStored() throws Exception {
        // Any MD5 other than the zip's own must fail the check.
        String message = downloadWithMd5("00000000000000000000000000000000");
        Context context = org.xutils.x.app();
        assertEquals(context.getString(R.string.installer_md5_error), message);
        // The mismatched download, kept as sdk.zip in the data directory, must be gone.
        assertFalse(new File(context.getApplicationInfo().dataDir, "sdk.zip").exists());
    }

    @Test
    public void verifiedZipIsFlashedAndAMissingRootStored() throws Exception {
        // Hashed from the server's own copy of the file, so the MD5 check passes and the installer
        // moves on to flashing.
        String md5 = FileUtils2.md5(new File("stubs/server/data/files/" + ZIP));
        assertEquals(org.xutils.x.app().getString(R.string.installer_no_root), downloadWithMd5(md5));
    }
}
