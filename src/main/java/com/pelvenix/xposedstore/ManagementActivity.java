/*
 * Runs the management hub. onCreate injects the views and calls loadData, which reads the cached
 * app version once and opens the database handle. Every onResume then calls refreshUpdateView,
 * which asks AppDatabase for the new-version, cached-download and visible-update state and fills
 * the summary row with icons from PackageManager. The click handlers open sub-screens, and the
 * version screen receives the newVersion read in onCreate. Analytics page tracking starts in
 * onResume and ends in onPause under the same page name.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.ConfigCache;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Management hub: version and download badges, a summary of up to three apps with updates, and
 * links to sub-screens.
 */
@ContentView(R.layout.activity_management)
public class ManagementActivity extends BaseActivity {

    @ViewInject(R.id.mg_has_app_update_rl)
    private RelativeLayout hasUpdateLayout;
    @ViewInject(R.id.mg_no_app_update_rl)
    private RelativeLayout noUpdateLayout;

    @ViewInject(R.id.update_icon_one)
    private ImageView updateIconOne;
    @ViewInject(R.id.update_icon_two)
    private ImageView updateIconTwo;
    @ViewInject(R.id.update_icon_three)
    private ImageView updateIconThree;

    @ViewInject(R.id.tv_update_num)
    private TextView updateNumTv;
    @ViewInject(R.id.tv_update_desc)
    private TextView updateDescTv;
    @ViewInject(R.id.tv_update_and_so_on)
    private TextView updateAndSoOnTv;

    @ViewInject(R.id.mg_version_new_tag_iv)
    private ImageView versionNewTag;
    @ViewInject(R.id.mg_download_tag_iv)
    private ImageView downloadTag;

    /**
     * Refilled from AppDatabase on every refresh; only its first three entries get icons.
     */
    private List<AppModel> updatedApps;
    /**
     * Read only in loadData, so it is not refreshed on resume, and it can be null when nothing is
     * cached.
     */
    private AppNewVersion newVersion;
    private DbManager updateDb;

    /**
     * Called once from onCreate, so the version passed on later reflects the cache at creation
     * time.
     */
    private void loadData() {
        newVersion = ConfigCache.loadAppVersion(this);

        // Opens the same "ignoredapp" database name and version 1 that the ignored-update screen
        // uses.
        updateDb = org.xutils.x.getDb(new DbManager.DaoConfig().setDbName("ignoredapp").setDbVersion(1));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManagementActivity.class));
    }

    /**
     * The first app's icon always goes in updateIconThree, and further icons fill Two and then
     * One. Example: two apps put app 0 in Three and app 1 in Two, and hide One.
     */
    private void refreshUpdateView() {
        //更新版本更新图标
        if (AppDatabase.hasNewVersion(this)) {
            versionNewTag.setVisibility(View.VISIBLE);
        } else {
            versionNewTag.setVisibility(View.INVISIBLE);
        }

        // Same cached-apps check the home screen uses to light its admin icon.
        if (AppDatabase.hasCachedApps()) {
            downloadTag.setVisibility(View.VISIBLE);
        } else {
            downloadTag.setVisibility(View.INVISIBLE);
        }

        //更新应用模块刷新
        updatedApps = AppDatabase.getVisibleApps();
        // A null or empty list shows the no-update layout; both layouts lead to the same update
        // screen.
        if (updatedApps == null || updatedApps.size() == 0) {
            hasUpdateLayout.setVisibility(View.GONE);
            noUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            hasUpdateLayout.setVisibility(View.VISIBLE);
            noUpdateLayout.setVisibility(View.GONE);
            // Old drawables are cleared first so a shorter list leaves no stale icons.
            clearUpdateIcons();
            int updatedNum = updatedApps.size();
            // Both counts show the full number as plain digits. Example: five apps show "5", while
            // only three icons appear.
            updateDescTv.setText(updatedNum + "");
            updateNumTv.setText(updatedNum + "");
            PackageManager pm = getPackageManager();

            // Exactly one app hides the "and so on" text; two or more show it.
            if (updatedNum == 1) {
                String pkgName = updatedApps.get(0).getPkgName();
                // If any icon lookup fails, for example for an uninstalled package, the rest of
                // the try block is skipped. Visibility changes after the failing lookup then do
                // not happen.
                try {
                    updateAndSoOnTv.setVisibility(View.GONE);

                    Drawable icon = pm.getApplicationIcon(pkgName);

                    updateIconThree.setImageDrawable(icon);
                    updateIconTwo.setVisibility(View.GONE);
                    updateIconOne.setVisibility(View.GONE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (updatedNum == 2) {
                updateAndSoOnTv.setVisibility(View.VISIBLE);
                String firstPkgName = updatedApps.get(0).getPkgName();
                String secondPkgName = updatedApps.get(1).getPkgName();
                try {
                    // Both lookups run before any icon is set in this branch, so a missing second
                    // package leaves all icons cleared. Two and One then keep the visibility from
                    // the earlier refresh.
                    Drawable firstIcon = pm.getApplicationIcon(firstPkgName);
                    Drawable secondIcon = pm.getApplicationIcon(secondPkgName);

                    updateIconThree.setImageDrawable(firstIcon);
                    updateIconTwo.setVisibility(View.VISIBLE);
                    updateIconOne.setVisibility(View.GONE);

                    updateIconTwo.setImageDrawable(secondIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (updatedNum >= 3) {
                // With more than three apps, only entries 0 to 2 are looked up, and the rest are
                // covered by the count and the "and so on" text.
                updateAndSoOnTv.setVisibility(View.VISIBLE);
                String firstPkgName = updatedApps.get(0).getPkgName();
                String secondPkgName = updatedApps.get(1).getPkgName();
                String thirdPkgName = updatedApps.get(2).getPkgName();
                try {
                    Drawable firstIcon = pm.getApplicationIcon(firstPkgName);
                    Drawable secondIcon = pm.getApplicationIcon(secondPkgName);
                    Drawable thirdIcon = pm.getApplicationIcon(thirdPkgName);

                    updateIconThree.setImageDrawable(firstIcon);
                    updateIconTwo.setVisibility(View.VISIBLE);
                    updateIconOne.setVisibility(View.VISIBLE);

                    updateIconTwo.setImageDrawable(secondIcon);
                    updateIconOne.setImageDrawable(thirdIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Event(R.id.management_back_btn)
    private void back(View view) {
        finish();
    }

    /**
     * Nulls all three drawables. It runs before each refill and again on destroy.
     */
    private void clearUpdateIcons() {
        updateIconOne.setImageDrawable(null);
        updateIconTwo.setImageDrawable(null);
        updateIconThree.setImageDrawable(null);
    }

    @Event(R.id.mg_no_app_update_rl)
    private void onNoUpdateClick(View view) {
        ModuleUpdateActivity.start(this);
    }

    /**
     * The has-update layout opens the same screen as the no-update one, so the user reaches it
     * whichever layout is shown.
     */
    @Event(R.id.mg_has_app_update_rl)
    private void onHasUpdateClick(View view) {
        ModuleUpdateActivity.start(this);
    }

    @Event(R.id.mg_installed_app_rl)
    private void onInstalledClick(View view) {
        MgInstalledActivity.start(this);
    }

    @Event(R.id.mg_download_rl)
    private void onDownloadClick(View view) {
        DownloadMgActivity.start(this);
    }

    @Event(R.id.mg_setting_rl)
    private void onSettingClick(View view) {
        MgSettingActivity.start(this);
    }

    @Event(R.id.mg_version_info_rl)
    private void onVersionClick(View view) {
        // Passes the version read in onCreate, which may be null.
        MgVersionInfoActivity.start(this, newVersion);
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before loadData and onResume, so the annotated fields are set when
        // refreshUpdateView runs.
        org.xutils.x.view().inject(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the icon drawables after the base teardown has run.
        clearUpdateIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started under the same string, so the two calls stay paired.
        MobclickAgent.onPageEnd(getString(R.string.management));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows current badges and counts after returning from the
        // sub-screens.
        refreshUpdateView();
        MobclickAgent.onPageStart(getString(R.string.management));
        // Runs after refreshUpdateView, so page tracking starts once the badges and counts are
        // filled.
        MobclickAgent.onResume(this);
    }

}
