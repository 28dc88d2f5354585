/*
 * Renders rows of the update, app-list, pinned-download and feedback-picture adapters inside a
 * bare activity and checks what they show and how taps and state changes redraw them. The loopback
 * store server is started once for the class, and the update row's download goes through it. Each
 * test gets a fresh ListView as the parent for getView and a manager rebuilt from the "download"
 * database, because setUp drops the singleton and tearDown closes the database and drops it again.
 * Task state changes reach an adapter through onDownloadChanged with the same action string that
 * the manager's change broadcast carries.
 */
package com.pelvenix.xposedstore.adapter;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.Downloads;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.BitmapLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storeserver.StoreServer;

/** The rules of the list adapters that the store, update and download screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();


    /**
     * The change action handed to onDownloadChanged; the download tests register for the same
     * string as the manager's change broadcast.
     */
    private static final String CHANGE = "com.pelvenix.xposedstore.download.change";

    private Activity activity;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance() would hand back the previous test's manager with its tasks
        // still in memory.
        Downloads.dropManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a parent for getView and, where setAdapter is called, the adapter's host; it is
        // never laid out.
        list = new ListView(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Closing the database as well as dropping the manager keeps this test's task rows out of
        // the next test.
        Downloads.reset();
    }

    @Test
    public void updateRowButtonDownloadsWhileItsDescriptionTogglesApart() throws Exception {
        String pkg = "com.example.module.theme";
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.versionName = "1.4";
        installed.versionCode = 4;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        // Installed at version code 4, so the store's code 6 counts as an update, and the row's
        // old version shows this versionName, 1.4.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        File apk = new File(DownloadManager.getInstance().getSavePath(pkg, 6));
        // An apk left at the save path by an earlier run would make the new task FINISHED instead
        // of UPDATE, as newTaskStateFollowsInstalledVersionAndCompleteFile shows with a one-byte
        // file.
        apk.delete();
        // Two description lines joined by <br>, so the collapsed and expanded states differ.
        AppModel app = model(pkg, 6, "修复闪退<br>新增夜间模式");
        UpdateAppAdapter adapter = new UpdateAppAdapter(activity, new ArrayList<>(Arrays.asList(app)));
        list.setAdapter(adapter);
        View row = adapter.getView(0, null, list);
        DownloadTask task = app.getTask();
        TextView desc = row.findViewById(R.id.tv_new_version_desc);
        assertEquals("1.4", ((TextView) row.findViewById(R.id.update_app_old_version)).getText().toString());
        assertEquals(DownloadState.UPDATE, task.getState());

        // Expanding the description sets unlimited lines (Integer.MAX_VALUE) and must not start a
        // download: the description block and the state button take taps apart.
        row.findViewById(R.id.new_version_desc_ll_lay).performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        assertEquals(DownloadState.UPDATE, task.getState());

        // On mobile data the download starts once the prompt is confirmed; the text stays as it was.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data this tap opens a confirm dialog instead of downloading straight away.
        row.findViewById(R.id.item_app_state_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_btn).performClick();
        assertTrue(DownloadManager.getInstance().getTasks().contains(task));
        // Waiting for either end state lets a failed download end the wait early and show up in
        // the next assertion instead of as a timeout.
        idleUntil(10000, () -> task.getState() == DownloadState.FINISHED || task.getState() == DownloadState.ERROR);
        assertEquals(DownloadState.FINISHED, task.getState());
        // The redraws during the download leave the expanded description as it was.
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());

        adapter.onDownloadChanged(pkg, CHANGE);
        // Redrawing the recycled row picks up the FINISHED state, and the button's second child
        // then reads the install label.
        adapter.getView(0, row, list);
        assertEquals("安装", ((TextView) ((ViewGroup) row.findViewById(R.id.item_app_state_switch)).getChildAt(1)).getText().toString());
        // Removes the downloaded apk so the next run starts from UPDATE again.
        apk.delete();
    }

    @Test
    public void updateListWithoutRowsCanBeShown() {
        UpdateAppAdapter adapter = new UpdateAppAdapter(activity, new ArrayList<AppModel>());
        list.setAdapter(adapter);
        assertEquals(0, list.getCount());
        // A ListView's setAdapter throws when getViewTypeCount() is below 1, so an empty update
        // list must still report its 2 row types.
        assertEquals(2, adapter.getViewTypeCount());
    }

    @Test
    public void downloadRowShowsProgressAndSpeed() {
        AppModel app = model("com.example.module.volume", 2, null);
        AppListAdapter adapter = new AppListAdapter(activity, new ArrayList<>(Arrays.asList(app)), "2");
        View row = adapter.getView(0, null, list);
        DownloadTask task = app.getTask();
        // With 100,000 bytes in all, each percent of progress is 1,000 bytes.
        task.setTotalSize(100_000);
        task.setState(DownloadState.STARTED);
        TextView speed = row.findViewById(R.id.app_dl_state);
        TextView done = row.findViewById(R.id.app_dl_progress);
        task.setProgress(1);
        // A first draw at 1%, before the timed step.
        adapter.getView(0, row, list);

        // 1% more (1,000 bytes) 2 s later is 500 B/s, not a truncated 0.
        task.setProgress(2);
        task.setLastUpdateTime(System.currentTimeMillis() - 2000);
        adapter.getView(0, row, list);
        // The pattern also takes 490 to 499 B/s, since the real time since the update can run a
        // little past 2,000 ms.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("(49\\d|500)B/S"));
        // 2% of 100,000 is 2,000 bytes, and 2,000 / 1024 ≈ 1.95 KB; 100,000 / 1024 ≈ 97.66 KB.
        assertEquals("1.95KB/97.66KB", done.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_progress_container).getVisibility());

        // Steps until one falls within the millisecond of the last: no division by zero.
        long before;
        // Each pass stamps now as the last update, adds 1% and redraws; the loop ends when the
        // clock did not tick during a pass, that is a redraw with zero elapsed milliseconds, or at
        // 90% as a bound.
        do {
            before = System.currentTimeMillis();
            task.setLastUpdateTime(before);
            task.setProgress(task.getProgress() + 1);
            adapter.getView(0, row, list);
        } while (System.currentTimeMillis() != before && task.getProgress() < 90);
        // Reaching 90% would mean no same-millisecond redraw was ever tried, so the test would
        // prove nothing.
        assertTrue(task.getProgress() < 90);
    }

    @Test
    public void downloadListGroupsByStateAndRedrawsRecycledRows() throws Exception {
        DownloadManager dm = DownloadManager.getInstance();
        DownloadTask failed = task(dm, "com.example.module.theme", 6, DownloadState.ERROR);
        DownloadTask running = task(dm, "com.example.module.keyboard", 1, DownloadState.STARTED);
        DownloadTask done = task(dm, "com.example.module.adblock", 2, DownloadState.FINISHED);
        PinnedDownloadAdapter adapter = new PinnedDownloadAdapter(activity,
                new ArrayList<>(Arrays.asList(done, failed, running)));
        // Pending tasks (failed and running) come before finished ones, whatever the order passed
        // in.
        assertEquals(Arrays.asList(failed, running, done), adapter.getItems());

        View header = adapter.getHeaderView(0, null, list);
        // Section 0 counts the two pending tasks and hides the header button.
        assertEquals("下载中（2）", ((TextView) header.findViewById(R.id.pinned_head_tv)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.pinned_head_btn).getVisibility());
        // The same header view, recycled for a later position, is redrawn as the finished section
        // with its button shown.
        adapter.getHeaderView(2, header, list);
        assertEquals("已完成（1）", ((TextView) header.findViewById(R.id.pinned_head_tv)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.pinned_head_btn).getVisibility());

        View row = adapter.getView(0, null, list);
        TextView size = row.findViewById(R.id.dl_size_txt);
        // The failed task's size field shows the download-failed text instead of sizes.
        assertEquals("下载失败", size.getText().toString());
        adapter.getView(1, row, list);
        // 40% of 2,000,000 is 800,000 bytes; 800,000 / 1,048,576 ≈ 0.76 and 2,000,000 / 1,048,576
        // ≈ 1.91 MB.
        assertEquals("0.76/1.91MB", size.getText().toString());
        // The recycled row takes the progress text color back after drawing the failed task.
        assertEquals(activity.getResources().getColor(R.color.pb_text_color_state), size.getCurrentTextColor());

        // A finished download moves from the pending to the finished section.
        running.setState(DownloadState.FINISHED);
        // The adapter regroups on the change notice, so the running task leaves pendingTasks and
        // joins the one already finished.
        adapter.onDownloadChanged(running.getPackageName(), CHANGE);
        assertEquals(Arrays.asList(failed), adapter.pendingTasks);
        assertEquals(2, adapter.finishedTasks.size());
    }

    @Test
    public void feedbackPicturesStopAtFiveAndCellsComeBackAfterADelete() {
        TextView count = new TextView(activity);
        // Five pictures and the trailing add_icon entry, which is drawn as the add cell.
        List<String> pics = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "add_icon"));
        FeedbackPicAdapter adapter = new FeedbackPicAdapter(activity, pics, new BitmapLoader(), count);
        View addCell = adapter.getView(5, null, list);
        // With five pictures the add cell's content is hidden: no sixth can be added.
        assertEquals(View.GONE, addCell.findViewById(R.id.feedback_pic_item_lay).getVisibility());

        // Deleting the first picture updates the count field to 4 of 5.
        adapter.getView(0, null, list).findViewById(R.id.feedback_pic_item_delect).performClick();
        assertEquals("4/5", count.getText().toString());
        // After the delete the add entry sits at position 4; drawing it into the hidden add cell's
        // view shows its content again.
        adapter.getView(4, addCell, list);
        assertEquals(View.VISIBLE, addCell.findViewById(R.id.feedback_pic_item_lay).getVisibility());
    }

    /** A store app as the server lists it. */
    private static AppModel model(String pkg, int versionCode, String newVersionDesc) {
        // The JSON fields a store listing has; appName is the last segment of the package, e.g.
        // "theme" for com.example.module.theme.
        JsonObject json = new JsonObject();
        json.addProperty("pkgName", pkg);
        json.addProperty("appName", pkg.substring(pkg.lastIndexOf('.') + 1));
        json.addProperty("versionCode", versionCode);
        json.addProperty("versionName", versionCode + ".0");
        // The store.example host is the one the download tests use for the loopback store server.
        json.addProperty("dlUrl", "http://store.example/files/apk/" + pkg + "-" + versionCode + ".apk");
        // A null description is added as JSON null, so Gson leaves the field null.
        json.addProperty("newVersionDesc", newVersionDesc);
        return new Gson().fromJson(json, AppModel.class);
    }

    private static DownloadTask task(DownloadManager dm, String pkg, int versionCode, DownloadState state) {
        // Taken from the manager, so the task is the one the manager tracks; 40% of 2,000,000
        // bytes gives the sizes checked in the download list.
        DownloadTask task = dm.getTask(pkg, versionCode);
        task.setAppName(pkg);
        task.setTotalSize(2_000_000);
        task.setProgress(40);
        task.setState(state);
        return task;
    }


}
