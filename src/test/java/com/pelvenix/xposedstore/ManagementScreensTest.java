/*
 * Checks each management screen as a user reaches it. A test stages installed modules in the
 * shadow package manager, a saved update list, ignore rows or preferences. Then start calls the
 * screen's own static start method from a plain activity, builds the screen from the intent it
 * sent and idles the main looper once. The download and ignore databases, the saved list and the
 * preferences outlive a test, so setUp clears them first. The asserts then read visibilities,
 * texts, files and what the store server recorded.
 */
package com.pelvenix.xposedstore;

import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static com.pelvenix.xposedstore.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.Downloads;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import storeserver.StoreServer;

/** Each management screen, started as the app starts it, inflates and shows its first state. */
@RunWith(RobolectricTestRunner.class)
public class ManagementScreensTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    /** installed at 4 here, the store offers 5 */
    private static final String PKG = "com.example.module.chat";
    /** a second module installed at 4 with an update */
    private static final String OTHER = "com.example.module.battery";

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        // Running tearDown first leaves the ignore database and downloads in the state tearDown
        // leaves them, whatever ran earlier in this JVM, before the rows below are deleted.
        tearDown();
        // other tests may leave download tasks, ignores and a saved update list behind
        x.getDb(Downloads.DB).delete(DownloadTask.class);
        // The name and version 1 must match every other getDb call in this class, because the
        // tests write ignores here and read them back through the same database.
        AppDatabase.getDb("ignoredapp", 1).delete(IgnoredInfoModel.class);
        // An empty saved list means no update is offered until a test calls saveUpdate.
        ListStorage.saveModels(Collections.<AppModel>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        AppDatabase.getDb("ignoredapp", 1).close();
        Downloads.reset();
    }

    @Test
    public void hubSummarisesTheModuleUpdate() throws Exception {
        installModule(PKG);
        saveUpdate(PKG);
        ManagementActivity hub = start(ManagementActivity.class, ManagementActivity::start);
        // One module installed at 4 plus an offer at 5 makes one update, so the hub shows its
        // update row with count 1 and an icon in the third slot; setUp removed every download
        // task, and the download tag is expected invisible.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mg_has_app_update_rl).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.mg_no_app_update_rl).getVisibility());
        assertEquals("1", text(hub, R.id.tv_update_num));
        assertNotNull(((ImageView) hub.findViewById(R.id.update_icon_three)).getDrawable());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.mg_download_tag_iv).getVisibility());
    }

    @Test
    public void updateListDropsAModuleOnceItIsUninstalled() throws Exception {
        installModule(PKG);
        saveUpdate(PKG);
        ModuleUpdateActivity screen = start(ModuleUpdateActivity.class, ModuleUpdateActivity::start);
        assertEquals("可更新（1）", text(screen, R.id.tv_updatable_num));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_lay).getVisibility());

        // The package is deleted before the broadcast so the package manager no longer has it when
        // PACKAGE_REMOVED is handled; with its only update gone, the list is expected hidden and
        // the empty view shown.
        shadowOf(screen.getPackageManager()).deletePackage(PKG);
        screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // Broadcast receivers run on the paused main looper, so nothing changes until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.update_lay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_loading_view).getVisibility());
    }

    @Test
    public void updateListDeletesTheInstalledPackageWhenTheSettingIsOn() throws Exception {
        installModule(PKG);
        installModule(OTHER);
        saveUpdate(PKG, OTHER);
        // With auto-delete on, a one-byte file is written at the save path for version 5 of PKG,
        // so the test can see it removed after the install.
        AppPrefs.setAutoDeletePkgAfterInstalled(RuntimeEnvironment.getApplication(), true);
        File apk = new File(DownloadManager.getInstance().getSavePath(PKG, 5));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        ModuleUpdateActivity screen = start(ModuleUpdateActivity.class, ModuleUpdateActivity::start);
        assertEquals("可更新（2）", text(screen, R.id.tv_updatable_num));

        // Only PKG is reported added, so the count falls from 2 to 1 (OTHER stays listed) and
        // PKG's file is expected deleted.
        screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("可更新（1）", text(screen, R.id.tv_updatable_num));
        assertFalse(apk.exists());
    }

    @Test
    public void ignoredListClearsAllIgnores() throws Exception {
        installModule(PKG);
        saveUpdate(PKG);
        IgnoredInfoModel ignored = new IgnoredInfoModel();
        ignored.setPkgName(PKG);
        // Saved straight into the ignore database before the screen starts, so the screen opens
        // with one ignored entry.
        AppDatabase.getDb("ignoredapp", 1).save(ignored);
        IgnoredUpdateAppActivity screen = start(IgnoredUpdateAppActivity.class, IgnoredUpdateAppActivity::start);
        assertEquals("已忽略（1）", text(screen, R.id.tv_ignored_num));

        // The click opens a dialog, and only its confirm button is pressed before the checks.
        screen.findViewById(R.id.cancel_all_ignored_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_confirm_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ignored_content_lay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignored_loading_view).getVisibility());
        // findAll may give null rather than an empty list when no rows are left, so both count as
        // cleared.
        assertTrue(AppDatabase.getDb("ignoredapp", 1).findAll(IgnoredInfoModel.class) == null
                || AppDatabase.getDb("ignoredapp", 1).findAll(IgnoredInfoModel.class).isEmpty());
    }

    @Test
    public void ignoredListWithoutInstalledModulesShowsItsEmptyHint() throws Exception {
        // Only an offer is saved here, with nothing installed or ignored; the loading view stays
        // and carries the no-ignored text.
        saveUpdate(PKG);
        IgnoredUpdateAppActivity screen = start(IgnoredUpdateAppActivity.class, IgnoredUpdateAppActivity::start);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignored_loading_view).getVisibility());
        assertTrue(Screens.shows(screen, screen.getString(R.string.no_ignored)));
    }

    @Test
    public void ignoredListShowsAnIgnoreMadeWhileItWasEmpty() throws Exception {
        installModule(PKG);
        saveUpdate(PKG);
        // Built directly rather than through start, so the controller is kept for the pause and
        // resume below.
        ActivityController<IgnoredUpdateAppActivity> screen = Robolectric.buildActivity(IgnoredUpdateAppActivity.class).setup();
        assertEquals(View.GONE, screen.get().findViewById(R.id.ignored_content_lay).getVisibility());

        IgnoredInfoModel ignored = new IgnoredInfoModel();
        ignored.setPkgName(PKG);
        AppDatabase.getDb("ignoredapp", 1).save(ignored);
        // Pausing and resuming the screen is expected to reload it, picking up the ignore saved
        // after it was created.
        screen.pause().resume();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ignored_content_lay).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.ignored_loading_view).getVisibility());
        assertEquals("已忽略（1）", text(screen.get(), R.id.tv_ignored_num));
    }

    @Test
    public void downloadsShowTheirEmptyHintWithoutTasks() throws Exception {
        // setUp deleted every download task, so the list layout is gone and the empty hint shows.
        DownloadMgActivity screen = start(DownloadMgActivity.class, DownloadMgActivity::start);
        assertEquals(View.GONE, screen.findViewById(R.id.download_mg_lay).getVisibility());
        assertTrue(Screens.shows(screen, screen.getString(R.string.no_download_task)));
    }

    @Test
    public void installedScreenListsTheModule() throws Exception {
        installModule(PKG);
        MgInstalledActivity screen = start(MgInstalledActivity.class, MgInstalledActivity::start);
        assertEquals(View.GONE, screen.findViewById(R.id.installed_activity_loading_view).getVisibility());
        // The loading view is already gone, but the row may be filled later, so the label set by
        // installModule is waited for rather than checked once.
        waitUntil(10000, () -> Screens.shows(screen, "聊天增强"));
    }

    @Test
    public void settingsShowAndStoreThePreferences() throws Exception {
        // A bare activity serves only as the Context for writing the preferences before the screen
        // opens.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.setDownloadOnlyInWifi(any, true);
        AppPrefs.setAutoDeletePkgAfterInstalled(any, false);
        AppPrefs.setUpdateAutoInWifi(any, true);
        AppPrefs.setNoPicIn234g(any, true);
        MgSettingActivity screen = start(MgSettingActivity.class, MgSettingActivity::start);
        assertTrue(((CheckBox) screen.findViewById(R.id.setting_dl_onlywifi_cb)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.setting_auto_delete_pkg_cb)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.setting_auto_update_onwifi_cb)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.setting_nopic_234g_cb)).isChecked());
        // The path text is the download directory from StoragePaths, shown as it is.
        assertEquals(StoragePaths.downloadDir, text(screen, R.id.package_position_tv));

        // each box flips its preference back to the default
        screen.findViewById(R.id.setting_dl_onlywifi_cb).performClick();
        screen.findViewById(R.id.setting_auto_delete_pkg_cb).performClick();
        screen.findViewById(R.id.setting_auto_update_onwifi_cb).performClick();
        screen.findViewById(R.id.setting_nopic_234g_cb).performClick();
        // Each value read back is the opposite of what was set above, so every click must have
        // written its preference at once.
        assertFalse(AppPrefs.isDownloadOnlyInWifi(screen));
        assertTrue(AppPrefs.isAutoDeletePkgAfterInstalled(screen));
        assertFalse(AppPrefs.isUpdateAutoInWifi(screen));
        assertFalse(AppPrefs.isNoPicIn234g(screen));
    }

    @Test
    public void versionCheckShowsTheNewerVersion() throws Exception {
        // a cached version that is not newer binds no download, and a download change for the app is let by
        ConfigCache.saveAppVersion(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"newVersionCode\":1,\"newVersionName\":\"1.0\"}", AppNewVersion.class));
        // This start method takes a second argument, so a lambda passes null for it and fits the
        // one-argument shape start expects.
        MgVersionInfoActivity screen = start(MgVersionInfoActivity.class, from -> MgVersionInfoActivity.start(from, null));
        // Before any check the text carries the cached version name, 1.0.
        assertEquals("版本 ：1.0", text(screen, R.id.versioninfo_version_tv));
        screen.sendBroadcast(new Intent("com.pelvenix.xposedstore.download.change").putExtra("download_pkg", screen.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.versioninfo_checkapp_iv).performClick();
        // The check ends asynchronously, so the text is waited for; 1.1.0 can only come from the
        // check, since just 1.0 was cached. The progress bar then replaces the check button.
        waitUntil(10000, () -> "版本升级 ：1.0—1.1.0".equals(text(screen, R.id.versioninfo_version_tv)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_app_state_pb).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.versioninfo_check_bt).getVisibility());
    }

    @Test
    public void feedbackCountsTheMessageAndSendsIt() throws Exception {
        SettingUserFbActivity screen = start(SettingUserFbActivity.class, SettingUserFbActivity::start);
        // an emoji typed with the text is dropped from it
        ((EditText) screen.findViewById(R.id.feedback_msg_et)).setText("下载后无法安装\uD83D\uDE00");
        // Seven characters stay once the emoji's surrogate pair is dropped, shown against a limit
        // of 200.
        assertEquals("7/200", text(screen, R.id.feedback_msg_num_tv));
        // a picked picture that its provider has no row for is not added
        ((GridView) screen.findViewById(R.id.feedback_upload_pic_gv)).performItemClick(null, 0, 0);
        // The grid click at position 0 starts a picker for a result; its intent is kept so the
        // result can be returned to that request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // moveToFirst returning false gives the picked URI no row; BaseCursor methods that are not
        // overridden throw, so getColumnIndex and close get harmless bodies.
        shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // No picture was added, so the count stays at 0 of 5.
        assertEquals("0/5", text(screen, R.id.feedback_pic_num_tv));
        ((EditText) screen.findViewById(R.id.feedback_connect_et)).setText("qq 12345");
        // The server's feedback list is measured before sending, so the new entry sits at index
        // before, whatever earlier tests sent.
        int before = StoreServer.startOnce().feedbacks().size();

        screen.findViewById(R.id.feedback_upload_btn).performClick();
        // The screen finishing is taken as the sign that the upload ended.
        waitUntil(10000, screen::isFinishing);
        StoreServer.Feedback sent = StoreServer.startOnce().feedbacks().get(before);
        // The stored message has no emoji, while the contact text is sent as typed.
        assertEquals("下载后无法安装", sent.fields.get("feedbackMsg"));
        assertEquals("qq 12345", sent.fields.get("contactWay"));
    }

    /**
     * Every module installed here gets versionCode 4, versionName 1.3, the same label whatever the
     * package, the xposedmodule meta-data flag set to true and a green icon, which the hub's icon
     * check needs.
     */
    private static void installModule(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 4;
        info.versionName = "1.3";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = "聊天增强";
        info.applicationInfo.nonLocalizedLabel = "聊天增强";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("xposedmodule", true);
        // Both calls go to the application's shadow package manager, which the activities built
        // later read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    /** The update list as the background check saves it: the store offers each package at version 5. */
    private static void saveUpdate(String... pkgs) {
        List<AppModel> offers = new ArrayList<>();
        for (String pkg : pkgs) {
            // Each offer has versionCode 5 and versionName 1.4, one above the installed 4, with
            // size 1024 and a download URL built from the package, so installModule plus
            // saveUpdate gives one update per package.
            offers.add(new Gson().fromJson("{\"pkgName\":\"" + pkg + "\",\"appName\":\"聊天增强\","
                    + "\"versionCode\":5,\"versionName\":\"1.4\",\"size\":1024,"
                    + "\"dlUrl\":\"http://store.example/files/apk/" + pkg + "-5.apk\"}", AppModel.class));
        }
        // The offers are saved in one call, in the order given.
        ListStorage.saveModels(offers);
    }

    /** Calls the screen's own start method from a plain activity and starts the screen from the intent it sent. */
    private static <T extends Activity> T start(Class<T> screen, Consumer<Activity> startMethod) {
        // startMethod only gets a bare Activity, so a start method with more arguments is wrapped
        // in a lambda, as the version screen's is.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        startMethod.accept(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        // One idle runs the work the screen queued on the main looper during setup; anything
        // finishing later needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /**
     * The id must name a TextView or a subclass; any other view throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
