/*
 * Home screen of the store. It shows a list header with a topic banner, hot-app and category grids
 * and entry links, above an app list loaded through xUtils HTTP using the page field. On the first
 * resume it shows the loading view, requests the main data, and posts checks for an app update,
 * module updates and the whitelist on the main-thread handler. At creation it also checks the
 * installed framework, comparing the recorded and current zip versions and a cached frame model.
 * The outcome is a status snackbar, an update dialog, or a download through FrameInstaller.
 * Results arrive through callback and task objects that are built with this activity.
 */
package com.pelvenix.xposedstore;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.client.statistics.ClientStatAgent;
import com.pelvenix.xposedstore.adapter.AppListAdapter;
import com.pelvenix.xposedstore.adapter.CategoryAdapter;
import com.pelvenix.xposedstore.adapter.HotAppAdapter;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.http.AppUpdateResponse;
import com.pelvenix.xposedstore.http.FrameResponse;
import com.pelvenix.xposedstore.http.MainParams;
import com.pelvenix.xposedstore.http.MainResponse;
import com.pelvenix.xposedstore.http.ModulUpdateResponse;
import com.pelvenix.xposedstore.http.WhiteListResponse;
import com.pelvenix.xposedstore.install.FrameInstaller;
import com.pelvenix.xposedstore.install.FrameStorage;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.receiver.AppChangeReceiver;
import com.pelvenix.xposedstore.receiver.NetStateReceiver;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.AuthUtil;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.FileUtils2;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.util.SnackbarUtils;
import com.pelvenix.xposedstore.util.StatReporter;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.view.CheckBoxDialog;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.NoScrollGridView;
import com.pelvenix.xposedstore.view.PullToRefreshListView;
import com.pelvenix.xposedstore.view.TopicBannerView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingView.RetryListener,
        PullToRefreshListView.OnRefreshListener, TopicBannerView.OnBannerClickListener {
    @ViewInject(R.id.main_listview) PullToRefreshListView listView;
    @ViewInject(R.id.loading_view) LoadingView loadingView;

    @ViewInject(R.id.snack_container) private CoordinatorLayout snackContainer;

    @ViewInject(R.id.main_admin_iv) private ImageView adminIconView;
    @ViewInject(R.id.main_titile_bg) View titleBgView;

    /**
     * The banner and both grids live in the list header inflated by initListView, not in the
     * activity layout.
     */
    TopicBannerView bannerView;
    NoScrollGridView hotGridView, categoryGridView;

    HotAppAdapter hotAdapter;
    CategoryAdapter categoryAdapter;
    AppListAdapter appAdapter;

    /**
     * Page number sent with each main-data request; requestMainData reads it unchanged.
     */
    int page;

    /**
     * Created in checkFrame, which onCreate calls. onFrameReady needs it to download the frame
     * zip.
     */
    FrameInstaller frameDownloader;

    /**
     * Holds the latest indefinite snackbar. showCheckingSnackbar replaces it each time, so callers
     * set text and actions only after calling it.
     */
    Snackbar snackbar;

    private FrameStorage frameUpdater;

    /**
     * Read by onPause and onResume to stop and restart the banner's auto-scroll.
     */
    boolean bannerRunning = false;
    boolean refreshing = false;

    Handler handler = new Handler();
    /**
     * Starts true so the first onResume runs startLoading. onResume clears it, and onClickForRetry
     * sets it again.
     */
    private boolean needsReload = true;

    private Callback.CommonCallback<MainResponse> mainCallback = new MainResponseCallback(this);
    Callback.CommonCallback<FrameResponse> frameCallback = new FrameUpdateCallback(this);

    Callback.CommonCallback<AppUpdateResponse> appUpdateCallback = new AppUpdateCallback2(this);
    Callback.CommonCallback<ModulUpdateResponse> moduleUpdateCallback = new ModuleUpdateCallback(this);

    Callback.CommonCallback<WhiteListResponse> whiteListCallback = new WhiteListCallback(this);

    private View.OnClickListener clickListener = new MainEntryClickListener(this);

    /**
     * Limits the update dialog to two showings per calendar day unless the update is forced. The
     * first showing on a new day stores the time and a count of 1. A second call that day sees 1 <
     * 2, shows again and stores 2. A third call sees 2 and returns, unless the update is forced. A
     * forced update on the same day always shows and stores 2.
     */
    void checkAppUpdate(AppNewVersion newVersion) {
        boolean isUpdateTimeToday = DateUtils.isToday(AppPrefs.getUpdateDialogTime(this));
        int updateDialogCount = AppPrefs.getUpdateDialogShowCount(this);
        if (newVersion.isForceUpdate() || !isUpdateTimeToday || isUpdateTimeToday && updateDialogCount < 2) {
            AppPrefs.setUpdateDialogTime(this, System.currentTimeMillis());
            if (!isUpdateTimeToday) {
                AppPrefs.setUpdateDialogShowCount(this, 1);
            } else {
                AppPrefs.setUpdateDialogShowCount(this, 2);
            }
            DownloadHelper.showUpdateDialog(this, newVersion);
        }
    }

    /**
     * Asks whether to download the framework when isDownload is true, or to update it otherwise,
     * and picks the content text, button text and analytics page to match. The dialog closes only
     * through its buttons, and its checkbox starts unchecked. Confirm, cancel and dismiss handling
     * is delegated to listener objects that receive the mode and, where needed, the model.
     */
    void showFrameDialog(final FrameModel frameModel, final boolean isDownload) {
        int titleId = R.string.frame_download_content;
        int confirmText = R.string.download;
        if (!isDownload) {
            titleId = R.string.frame_find_update_content;
            confirmText = R.string.update;
            MobclickAgent.onPageStart(getString(R.string.frame_update_dialog));
        } else {
            MobclickAgent.onPageStart(getString(R.string.frame_download_dialog));
        }
        final CheckBoxDialog dlg = new CheckBoxDialog(this);
        dlg.setChecked(false);
        dlg.setTitle(getString(R.string.frame_dialog_hint)).setContentText(getString(titleId));
        dlg.setConfirmText(getString(confirmText));
        dlg.setCancelable(false);
        dlg.setCheckBoxText("不再提醒");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setConfirmListener(new FrameSwitchDialogListener(this, isDownload, frameModel));
        dlg.setCancelListener(new UpdateToggleListener(this, isDownload, frameModel));
        dlg.setOnDismissListener(new DownloadDismissListener(this, isDownload));
        dlg.show();
    }

    /**
     * Shows the cancel-download or cancel-update text in a fresh indefinite snackbar. Its go-on or
     * update action is handled by FrameClickListener with the same model and mode.
     */
    void showFrameSnackbar(FrameModel frameModel, boolean isDownload) {
        int titleId = R.string.frame_cancel_download;
        int actionId = R.string.go_on;
        if (!isDownload) {
            titleId = R.string.frame_cancel_update;
            actionId = R.string.update;
        }
        showCheckingSnackbar();
        snackbar.setText(titleId);
        snackbar.setAction(actionId, new FrameClickListener(this, frameModel, isDownload));
    }

    /**
     * Starts the framework check and creates the frame downloader. If xposedInstalled is true but
     * the bridge jar version is negative and no jar update has succeeded, FrameStorage is asked to
     * check for an update and the normal status is shown. If xposedInstalled is true in any other
     * case, the installed zip is compared in checkFrameUpdate. If it is false, a frame request is
     * posted through requestFrameUpdate.
     */
    private void checkFrame() {
        showCheckingSnackbar();
        snackbar.setText(R.string.frame_checking);
        frameDownloader = new FrameInstaller(snackContainer);
        if (xposedInstalled) {
            if (XposedApp.getXposedBridgeJarVersion() < 0 && !FrameStorage.isJarUpdateSucceed(this)) {
                showFrameNormal();
                frameUpdater = new FrameStorage();
                frameUpdater.checkUpdate(this);
                StatReporter.reportFrame(this, "update_frame_succeed", -1);
            } else {
                checkFrameUpdate();
            }
        } else {
            requestFrameUpdate();
        }
    }

    /**
     * Reports either a download event or an update event; the update event carries both the
     * installed and the new zip version. It then points the downloader at the model's URL and
     * starts it. frameDownloader must already exist from checkFrame.
     */
    final void onFrameReady(FrameModel frameModel, boolean isDownload) {
        if (isDownload) {
            StatReporter.reportFrame(this, "download_frame_zip", frameModel.getZipVersion());
        } else {
            StatReporter.reportFrameEvent(this, "update_frame_zip", FrameStorage.getZipVersion(), frameModel.getZipVersion());
        }
        frameDownloader.setUrl(frameModel.getFrameDlUrl());
        frameDownloader.download();
    }

    /**
     * The empty text is filled in by each caller right after this returns.
     */
    private void showCheckingSnackbar() {
        snackbar = Snackbar.make(snackContainer, "", Snackbar.LENGTH_INDEFINITE);
        SnackbarUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    final void showFrameNormal() {
        Snackbar snackbar = Snackbar.make(snackContainer, getString(R.string.frame_normal), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        SnackbarUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * The header occupies list position 0, so list positions are shifted by one, and
     * onListItemClick subtracts that offset. Pull-to-refresh is off while the footer is on, so the
     * refresh listener is reached through onLoadMore.
     */
    private void initListView() {
        listView.setFooterEnabled(true);
        listView.setPullEnabled(false);
        listView.setRefreshListener(this);
        View headView = LayoutInflater.from(this).inflate(R.layout.main_list_head, null);
        bannerView = (TopicBannerView) headView.findViewById(R.id.app_banner_view);
        hotGridView = (NoScrollGridView) headView.findViewById(R.id.main_hot_list_gv);
        categoryGridView = (NoScrollGridView) headView.findViewById(R.id.main_category_gv);

        hotGridView.setOnItemClickListener(this);
        categoryGridView.setOnItemClickListener(this);

        headView.findViewById(R.id.main_new_app_txt).setOnClickListener(clickListener);
        headView.findViewById(R.id.main_ranking_txt).setOnClickListener(clickListener);
        headView.findViewById(R.id.main_topic_txt).setOnClickListener(clickListener);
        headView.findViewById(R.id.main_category_txt).setOnClickListener(clickListener);
        headView.findViewById(R.id.main_hot_list_show_all_tv).setOnClickListener(clickListener);
        bannerView.setListener(this);

        // The negative bottom padding draws the list content 15 pixels up under the header.
        headView.setPadding(0, 0, 0, -15);
        listView.addHeaderView(headView);
        loadingView.setWaitViewListener(this);

        listView.setOnScrollListener(new HeaderScrollListener(this, headView));
    }

    private void requestMainData() {
        MainParams params = new MainParams();
        params.setPage(page);
        org.xutils.x.http().get(params, mainCallback);
    }

    /**
     * Staggers the checks on the main handler: the app version at once, modules after 100 ms, and
     * the whitelist after 200 ms if it was not checked today.
     */
    private void checkUpdates() {
        checkAppVersion();
        scheduleModuleUpdateCheck();
        checkWhiteList();
    }

    private void checkWhiteList() {
        long whitelistTime = AppPrefs.getCheckWhiteListTime(this);
        if (!DateUtils.isToday(whitelistTime)) {
            handler.postDelayed(new WhiteListFetchTask(this), 200);
        }
    }

    private void scheduleModuleUpdateCheck() {
        handler.postDelayed(new ModuleUpdateTask(this), 100);
    }

    /**
     * The network check is posted at most once per calendar day, going by the stored time.
     * Otherwise the cached version is used, and the dialog logic runs only when its code is above
     * the installed version code.
     */
    private void checkAppVersion() {
        long updateTime = AppPrefs.getCheckUpdateTime(this);
        if (!DateUtils.isToday(updateTime)) {
            handler.post(new AppUpdateTask(this));
        } else {
            AppNewVersion newVersion = ConfigCache.loadAppVersion(this);
            if (newVersion != null && newVersion.getNewVersionCode() > NetworkUtils.getVersionCode(this)) {
                checkAppUpdate(newVersion);
            }
        }
    }

    /**
     * First records a completed framework update. If the installed zip version is above the stored
     * one, it reports success, deletes sdk.zip, clears the install message and stores the new
     * version. For example, stored 3 and installed 4 give one report and store 4, so later
     * launches skip this step. Then, unless the check already ran today, a new request is posted;
     * otherwise the cached frame model decides what to show.
     */
    private void checkFrameUpdate() {
        int zipVersion = FrameStorage.getZipVersion();
        int oldZipVersion = FrameStorage.getOldFrameZipVersion(this);
        File sdkZip = new File(getApplicationInfo().dataDir, "sdk.zip");
        if (zipVersion > oldZipVersion) {
            StatReporter.reportFrameEvent(this, "update_frame_succeed", oldZipVersion, zipVersion);
            if (sdkZip.exists()) {
                sdkZip.delete();
            }
            AppPrefs.setFrameInstallMessage(this, null);
            FrameStorage.setOldFrameZipVersion(this, zipVersion);
        }
        showCheckingSnackbar();
        snackbar.setText(R.string.frame_checking);
        long checkTime = FrameStorage.getFrameCheckTime(this);
        if (!DateUtils.isToday(checkTime)) {
            requestFrameUpdate();
        } else {
            FrameModel frameModel = ConfigCache.loadFrame(this);
            // No cached model, or one that is not newer than the installed zip, only shows the
            // normal status.
            if (frameModel == null || frameModel.getZipVersion() <= zipVersion) {
                showFrameNormal();
            } else {
                String installMessage = AppPrefs.getFrameInstallMessage(this);
                boolean hasDownloaded = installMessage != null;
                boolean md5EqualsCached = false;
                // The downloaded zip matches only when it exists, is non-empty, and its MD5 equals
                // the model's; an empty file is never hashed.
                if (sdkZip.exists() && sdkZip.length() != 0) {
                    String fileMD5 = FileUtils2.md5(sdkZip);
                    String cachedMD5 = frameModel.getFrameMd5();
                    md5EqualsCached = cachedMD5.equals(fileMD5);
                }

                // A matching zip with no stored install message posts FrameDownloadSucceedTask
                // after 1.5 s, and one with a message offers the update snackbar. A missing or
                // mismatched zip shows the dialog when FrameStorage allows it, and otherwise the
                // snackbar.
                if (md5EqualsCached) {
                    if (!hasDownloaded) {
                        handler.postDelayed(new FrameDownloadSucceedTask(this), 1500);
                    } else {
                        showFrameSnackbar(frameModel, false);
                    }
                } else if (FrameStorage.isShowUpdateDialog(this)) {
                    showFrameDialog(frameModel, false);
                } else {
                    showFrameSnackbar(frameModel, false);
                }
            }
        }
    }

    final void requestFrameUpdate() {
        handler.post(new FrameLoadTask(this));
    }

    private void startLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);
        listView.setVisibility(View.GONE);
        requestMainData();
        checkUpdates();
    }

    /**
     * Lights the admin icon when a new version, cached apps or visible apps are reported. The
     * checks stop at the first one that is true.
     */
    private void refreshAdminIcon() {
        boolean hasNewVersion = AppDatabase.hasNewVersion(this);
        boolean hasAvailableApps;
        if (hasNewVersion) {
            hasAvailableApps = true;
        } else {
            hasAvailableApps = AppDatabase.hasCachedApps();
        }
        if (!hasAvailableApps) {
            hasAvailableApps = AppDatabase.hasVisibleApps();
        }

        if (hasAvailableApps) {
            adminIconView.setImageResource(R.drawable.btn_administration_light_selector);
        } else {
            adminIconView.setImageResource(R.drawable.btn_administration_selector);
        }
    }

    /**
     * 管理页入口
     *
     * @param view view
     */
    @Event(R.id.main_admin_iv)
    private void onAdminClick(View view) {
        ManagementActivity.start(this);
    }

    /**
     * 点击ListItem　跳转至应用详情页
     *
     * @param parent   parent
     * @param view     view
     * @param position position
     * @param id       id
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.main_listview)
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and positions beyond the adapter's count are ignored.
        // Otherwise position 3 opens item 2.
        if (position <= 0 || position - 1 >= appAdapter.getCount()) {
            return;
        }
        AppModel appModel = appAdapter.getItems().get(position - 1);
        String pkgName = appModel.getPkgName();
        AppDetailActivity.start(this, pkgName);
    }

    /**
     * 启动搜索页面
     *
     * @param view view
     */
    @Event(R.id.btn_search)
    private void onSearchBtnClick(View view) {
        SearchActivity.start(this);
    }

    /**
     * 启动搜索页面
     *
     * @param view view
     */
    @Event(R.id.et_search_edit)
    private void onSearchEtClick(View view) {
        SearchActivity.start(this);
    }

    @Override
    public void onRefresh() {

    }

    private long lastBackTime = 0;

    @Override
    public void onBannerClick(TopicModel model) {
        CommonActivity.startForTopic(this, model);
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {

    }

    @Override
    public void onLoadMore() {
        // Marks a paging request before fetching with the current page value.
        refreshing = true;
        requestMainData();
    }

    @Override
    public void onDownloadChanged(String pkgName, String action) {
        refreshAdminIcon();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Exits only on a second press within 2000 ms of the first; Math.abs also counts a clock
        // set back within that gap. A press 2500 ms later just shows the toast again and restarts
        // the window.
        if (lastBackTime != 0 && Math.abs(now - lastBackTime) < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.double_click_to_exit, Toast.LENGTH_SHORT).show();
            lastBackTime = now;
        }
    }

    @Override
    public void onClickForRetry(View view) {
        // With no network, settings are opened. needsReload is set so the next onResume reruns the
        // full startLoading.
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(this)) {
            needsReload = true;
            PackageUtils.launchApp(this, "com.android.settings");
        } else {
            requestMainData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientStatAgent.onEvent(this);
        DownloadManager.getInstance().refresh();
        checkFrame();
        initListView();

        // Registers an auth entry for this key, using the MD5 of the same string.
        AuthUtil.putAuth("xposedbrowser", MD5.md5("xposedbrowser"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters both adapters. It stops and releases the downloader's shell and releases the
        // updater's shell if they were created, then sets the static
        // NetStateReceiver.autoDownloadOnWifi flag back to true.
        removeListener(hotAdapter);
        removeListener(appAdapter);

        DownloadManager.getInstance().refresh();

        if (frameDownloader != null) {
            frameDownloader.stopShell();
            frameDownloader.release();
        }
        if (frameUpdater != null) {
            frameUpdater.releaseShell();
        }
        NetStateReceiver.autoDownloadOnWifi = true;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index their adapters directly, since the grids have no header.
        switch (parent.getId()) {
            case R.id.main_hot_list_gv:
                AppModel appModel = hotAdapter.getItems().get(position);
                AppDetailActivity.start(this, appModel.getPkgName());
                break;

            case R.id.main_category_gv:
                CategoryModel categoryModel = categoryAdapter.getItems().get(position);
                CommonActivity.startForCategory(this, categoryModel);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto-scroll is stopped only when bannerRunning is set, matching the restart in onResume.
        if (bannerRunning) {
            bannerView.stopAutoScroll();
        }
        MobclickAgent.onPageEnd(getString(R.string.home));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A full reload happens on the first resume and after a retry with no network; the flag is
        // cleared either way.
        if (needsReload) {
            startLoading();
        }
        needsReload = false;
        if (bannerRunning) {
            bannerView.startAutoScroll();
        }

        refreshAdminIcon();

        // When the static flag is set, the module check is rescheduled and both adapters are given
        // their own items and notified, so their rows are redrawn. The flag is then cleared so
        // this runs once per change.
        if (AppChangeReceiver.appChanged) {
            scheduleModuleUpdateCheck();
            if (hotAdapter != null) {
                hotAdapter.setItems(hotAdapter.getItems());
                hotAdapter.notifyDataSetChanged();
            }
            if (appAdapter != null) {
                appAdapter.setItems(appAdapter.getItems());
                appAdapter.notifyDataSetChanged();
            }
            AppChangeReceiver.appChanged = false;
        }

        MobclickAgent.onPageStart(getString(R.string.home));
        MobclickAgent.onResume(this);
    }

}
