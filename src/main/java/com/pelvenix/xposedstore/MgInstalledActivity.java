/*
 * Shows the installed-modules list in this screen's frame and keeps the download list in step with
 * uninstalls. onCreate injects the views and at once swaps the loading view for an
 * InstalledModulesFragment. When a package is removed, its download task, if one exists, is
 * dropped from the shared DownloadManager. Page start and end are reported to the analytics agent
 * in onResume and onPause.
 */
package com.pelvenix.xposedstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.fragment.InstalledModulesFragment;
import com.pelvenix.xposedstore.view.LoadingView;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.installed_mg_layout)
public class MgInstalledActivity extends BaseActivity {

    /**
     * Launches this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MgInstalledActivity.class);
        activity.startActivity(intent);
    }

    @Event(R.id.installed_mg_back_btn)
    private void back(View view) {
        finish();
    }

    @ViewInject(R.id.mg_installed_content_fl)
    private FrameLayout contentLayout;
    @ViewInject(R.id.installed_activity_loading_view)
    private LoadingView loadingView;

    /**
     * Hides the loading view and replaces whatever fragment is in the content frame, so calling it
     * again builds a new fragment instead of reusing the old one.
     */
    public void showInstalledFragment() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.mg_installed_content_fl, new InstalledModulesFragment()).commit();
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
        // Only removals are handled; other actions have no effect. A database failure while
        // finding or removing the task is printed and swallowed, so it never leaves this method as
        // an exception.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) { // 移除下载任务
            try {
                DownloadManager dm = DownloadManager.getInstance();
                DownloadTask downloadTask = dm.findTask(pkgName);
                if (downloadTask != null)
                    dm.removeTask(downloadTask);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showInstalledFragment, because contentLayout and loadingView stay null
        // until injected.
        x.view().inject(this);

        showInstalledFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.management_installed));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.management_installed));
        MobclickAgent.onResume(this);
    }
}
