/*
 * Decides what MainActivity does after a framework query. An unsuccessful response ends in
 * showFrameNormal or a not-found snackbar, depending on whether Xposed is active. A successful one
 * stops early when the active framework's zip is already current; otherwise sdk.zip in the app
 * data directory is checked against the server MD5. A matching file is installed after a delay
 * unless an earlier install failure is recorded, and anything else stores the frame, records the
 * check time and shows a dialog or goes straight to onFrameReady. Errors show a snackbar with a
 * retry action.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.http.FrameResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.install.FrameStorage;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.FileUtils2;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.io.File;

import org.xutils.ex.HttpException;

class FrameUpdateCallback extends SimpleCallback<FrameResponse> {
    final MainActivity activity;

    FrameUpdateCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleFrameResponse(FrameResponse response) {
        if (response == null) return;
        if (response.isSuccess()) {
            FrameModel model = response.getFrame();
            // The version check applies only when Xposed is active. Example: stored zip version 3
            // and server version 3 stops here, while server version 4 continues. Without an active
            // framework, any version continues.
            if (activity.xposedInstalled && model.getZipVersion() <=
                    FrameStorage.getZipVersion()) {
                activity.showFrameNormal();
                return;
            }

            //历史是否有之前的安装失败信息
            boolean hasInstallFailBefore = AppPrefs.getFrameInstallMessage(activity) != null;
            String apiMd5 = model.getFrameMd5();//md5
            File file = new File(activity.getApplicationInfo().dataDir, "sdk.zip"); //安装
            // A zero-length file counts as not downloaded, so an empty file never reaches the MD5
            // check.
            boolean hasDownloadSuccess = file.exists() && file.length() != 0;
            boolean apiMd5EqualDownloadMd5 = false;

            if (hasDownloadSuccess) {   //如果下载完毕,校验下md5
                // The comparison uses equals on the server string, so letter case must match what
                // FileUtils2.md5 returns.
                apiMd5EqualDownloadMd5 = apiMd5.equals(FileUtils2.md5(file));
            }

            if (hasDownloadSuccess && apiMd5EqualDownloadMd5) { //如果下载完毕并且md5一致, 检查下装没装
                if (!hasInstallFailBefore) {
                    // DelayedInstallRunnable reaches the activity's snackbar and frameDownloader
                    // through this callback's activity field.
                    activity.handler.postDelayed(new DelayedInstallRunnable(this), 1500);
                } else {
                    // With a recorded failure, no install is attempted. The failure message
                    // appears only while the framework is still inactive; otherwise nothing
                    // happens.
                    if (!activity.xposedInstalled) {
                        activity.snackbar.setText(R.string.frame_install_fail);
                        activity.snackbar.show();
                    }
                }
            } else {    //下载不完整或md5不一致,都走下载流程
                //存起来
                ConfigCache.saveFrame(activity, response.getFrame());
                //记录更新的时间
                FrameStorage.setFrameCheckTime(activity, System.currentTimeMillis());
                //底层是否已激活
                if (activity.xposedInstalled) {
                    // needInstall is false on the active (update) path and true on the inactive
                    // (install) path. FrameSwitchDialogListener uses the same flag to choose which
                    // dialog preference to store.
                    if (FrameStorage.isShowUpdateDialog(activity)) {    //激活情况
                        activity.showFrameDialog(model, false);
                    } else {
                        activity.onFrameReady(model, false);
                    }
                } else {
                    if (FrameStorage.isShowInstallDialog(activity)) {
                        activity.showFrameDialog(model, true);
                    } else {
                        activity.onFrameReady(model, true);
                    }
                }
            }
        } else {    //服务器告诉没找到
            if (activity.xposedInstalled) {
                activity.showFrameNormal();
            } else {
                activity.snackbar.setText(R.string.frame_no_find_suitable);
                activity.snackbar.show();
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // An HttpException is shown as a network error. Other exceptions are split by
        // connectivity: no network gives the no-network text, and a connected device gives the
        // parse-error text.
        if (ex instanceof HttpException) {
            activity.snackbar.setText(R.string.network_error);
        } else {
            if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(activity)) {
                activity.snackbar.setText(R.string.loading_no_network);
            } else {
                activity.snackbar.setText(R.string.paser_error);
            }
        }
        // The retry action goes through RetryClickListener, which calls the activity's
        // requestFrameUpdate.
        activity.snackbar.setAction(R.string.retry, new RetryClickListener(this));
        activity.snackbar.show();
    }

    @Override
    public void onSuccess(FrameResponse response) {
        handleFrameResponse(response);
    }
}
