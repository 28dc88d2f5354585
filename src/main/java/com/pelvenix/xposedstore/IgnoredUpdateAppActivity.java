/*
 * Lists the apps whose updates the user chose to ignore, but only those that are still installed
 * and present in the stored app list. Each onResume rebuilds the list from the ignored-app
 * database rows and the stored models, then registers a new adapter through addListener. onPause
 * unregisters and drops that adapter. When a package is installed, its ignored rows are removed
 * from memory and from the database, and the list is rebuilt. A header icon that opens the
 * download manager is visible only while AppDatabase reports cached apps.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.adapter.IgnoredUpdateAdapter;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.LoadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ignored_update_app)
public class IgnoredUpdateAppActivity extends BaseActivity {

    @ViewInject(R.id.head_ignored_dl_nun_iv)
    private ImageView headIconView;
    @ViewInject(R.id.ignored_app_lv)
    private ListView ignoredListView;
    @ViewInject(R.id.tv_ignored_num)
    TextView ignoredCountTv;
    @ViewInject(R.id.ignored_loading_view)
    LoadingView loadingView;
    @ViewInject(R.id.cancel_all_ignored_tv)
    TextView cancelAllTv;

    /**
     * Handle to the ignored-app database. It is opened in loadIgnoredApps, so it is set once
     * onResume has run, and onPackageEvent uses it to delete rows.
     */
    DbManager ignoredDb;

    List<AppModel> ignoredApps;
    IgnoredUpdateAdapter ignoredAdapter;
    /**
     * Ignored rows as read by AppDatabase.getIgnoredApps; onPackageEvent removes entries from this
     * same list before the reload reads it again.
     */
    private List<IgnoredInfoModel> ignoredInfos;

    @ViewInject(R.id.ignored_content_lay)
    LinearLayout contentLayout;

    public static void start(Context context) {
        context.startActivity(new Intent(context, IgnoredUpdateAppActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.ignored_back_btn)
    private void back(View view) {
        finish();
    }

    @Event(R.id.head_ignored_dl_nun_iv)
    private void goToDlMg(View view) {
        DownloadMgActivity.start(this);
    }

    /**
     * Builds ignoredApps by matching stored app models to ignored rows on package name, keeping
     * only packages still installed. For example, with stored models a, b and c, ignored rows b
     * and c, and c uninstalled, only b is listed. If the stored list is null or empty, or the
     * ignored rows are null, nothing is added and the empty state is shown.
     */
    private void loadIgnoredApps() {
        ignoredDb = AppDatabase.getDb("ignoredapp", 1);
        ignoredInfos = AppDatabase.getIgnoredApps();

        ignoredApps = new ArrayList<>();
        List<AppModel> cachedApps = ListStorage.loadModels();

        if (cachedApps != null && cachedApps.size() != 0 && ignoredInfos != null) {
            for (AppModel cachedApp : cachedApps) {
                for (IgnoredInfoModel ignoredInfo : ignoredInfos) {
                    if (cachedApp.getPkgName().equals(ignoredInfo.getPkgName()) && PackageUtils.isInstalled(this, ignoredInfo.getPkgName())) {
                        ignoredApps.add(cachedApp);
                    }
                }
            }
        }

        if (ignoredApps == null || ignoredApps.size() == 0) {
            showEmptyState();
        } else {
            // Undoes an empty state shown by an earlier load.
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            cancelAllTv.setVisibility(View.VISIBLE);
            // The previous adapter, if any, is unregistered before it is replaced, so a replaced
            // adapter is not left registered.
            removeListener(ignoredAdapter);
            ignoredAdapter = new IgnoredUpdateAdapter(this, ignoredApps);
            addListener(ignoredAdapter);
            ignoredListView.setAdapter(ignoredAdapter);
            updateIgnoredCount();
            cancelAllTv.setOnClickListener(new ClearAllClickListener(this));
        }
    }

    public void updateIgnoredCount() {
        // The count comes from ignoredApps, so three apps give the has_ignored text followed by
        // （3） in full-width parentheses; a null list counts as zero.
        String ignoredHint = getString(R.string.has_ignored) + "（" + (ignoredApps != null ? ignoredApps.size() : 0) + "）";
        ignoredCountTv.setText(ignoredHint);
    }

    /**
     * Hides the cancel-all action and the list, and reuses the loading view to show a no-data
     * image and hint.
     */
    public void showEmptyState() {
        cancelAllTv.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setFailImageResource(R.drawable.no_data_common);
        loadingView.showHint(R.string.no_ignored);
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
        // Only package installs are handled; other actions fall through with no effect.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (ignoredInfos != null && ignoredInfos.size() != 0) {
                Iterator<IgnoredInfoModel> iterator = ignoredInfos.iterator();
                while (iterator.hasNext()) {
                    IgnoredInfoModel ignoredInfo = iterator.next();
                    if (pkgName.equals(ignoredInfo.getPkgName())) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks. The matching database row is then deleted so the package is no
                        // longer treated as ignored.
                        iterator.remove();
                        try {
                            ignoredDb.delete(IgnoredInfoModel.class, WhereBuilder.b("pkgName", "=", pkgName));
                        } catch (DbException e) {
                            // A failed delete is only logged, and the reload below still runs.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs for every installed package, rebuilding the list from the database and the
            // stored models.
            loadIgnoredApps();
        }
    }

    @Override
    public void onDownloadChanged(String pkgName, String action) {
        // Same rule as updateHeadIcon: the icon is visible only while AppDatabase reports cached
        // apps.
        if (AppDatabase.hasCachedApps()) {
            headIconView.setVisibility(View.VISIBLE);
        } else {
            headIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter was registered through addListener when the list was built; a replaced or
        // paused one was unregistered already.
        if (ignoredAdapter != null) {
            removeListener(ignoredAdapter);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Dropping the adapter here makes the next onResume build and register a new one, and lets
        // onDestroy skip unregistering it a second time.
        if (ignoredAdapter != null) {
            removeListener(ignoredAdapter);
            ignoredAdapter = null;
        }
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.management_app_ignored_update));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made while the user was away appear on
        // return.
        loadIgnoredApps();
        updateHeadIcon();
        MobclickAgent.onPageStart(getString(R.string.management_app_ignored_update));
        MobclickAgent.onResume(this);
    }

    private void updateHeadIcon() {
        if (AppDatabase.hasCachedApps()) {
            headIconView.setVisibility(View.VISIBLE);
        } else {
            headIconView.setVisibility(View.INVISIBLE);
        }
    }
}
