/*
 * Decides how a download request proceeds from the network type and stored preferences: a
 * Wi-Fi-only dialog or toast, a mobile-data confirm dialog, or an immediate start.
 * startDownloadInternal makes this choice. Each dialog gets a confirm callback that clears its
 * preference and then calls handleDownload, the same path taken when no dialog is needed.
 * handleDownload starts a single task, or walks a model list, starting unfinished tasks and
 * installing finished ones.
 */
package com.pelvenix.xposedstore.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.view.CustomDialog;
import com.pelvenix.xposedstore.view.UpdateDialog;

import java.util.List;

import org.xutils.ex.DbException;

public class DownloadHelper {

    public static void showUpdateDialog(Activity activity, AppNewVersion appNewVersion) {
        if (activity != null && appNewVersion != null) {
            UpdateDialog updateDialog = new UpdateDialog(activity, appNewVersion);
            // The update dialog can't be dismissed by the back key or an outside touch, so the
            // user must answer it through its own buttons.
            updateDialog.setTitle("升级提醒").setConfirmText("立即安装");
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.show();
        }
    }

    public static void showWifiOnlyDialog(Context context, CustomDialog.ConfirmListener downloadCallback) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_reminder))
                .setLeftAlignedText(context.getString(R.string.download_only_wifi_content));
        dialog.setConfirmListener(downloadCallback).show();
    }

    public static void startDownload(DownloadManager manager, Context context, DownloadTask task) {
        startDownloadInternal(manager, context, task, null);
    }

    public static void startDownload(DownloadManager manager, Context context, List<AppModel> models) {
        startDownloadInternal(manager, context, null, models);
    }

    /**
     * True only while the user still wants to be asked about mobile data and the current network
     * is mobile.
     */
    public static boolean isUsingMobileData(Context context) {
        return AppPrefs.isHitMobileNet(context)
                && NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.TYPE_MOBILE;
    }

    public static void showMobileDataDialog(Context context, CustomDialog.ConfirmListener downloadCallback) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_reminder))
                .setLeftAlignedText(context.getString(R.string.using_mobile_net_download));
        dialog.setConfirmListener(downloadCallback).show();
    }

    private static void startDownloadInternal(DownloadManager manager, Context context, DownloadTask task, List<AppModel> models) {
        // In Wi-Fi-only mode on a mobile network, the dialog appears once because its flag is
        // cleared before it is shown. Later attempts get only a toast and start nothing, until the
        // dialog's confirm turns Wi-Fi-only mode off.
        if (AppPrefs.isDownloadOnlyInWifi(context)
                && NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.TYPE_MOBILE) {
            if (AppPrefs.isShowOnlyWifiDownload(context)) {
                AppPrefs.setShowOnlyWifiDownload(context, false);
                showWifiOnlyDialog(context, new MobileDownloadCallback(context, manager, task, models));
            } else {
                Toast.makeText(context, R.string.download_only_wifi_toast, Toast.LENGTH_LONG).show();
            }
        } else if (isUsingMobileData(context)) {
            showMobileDataDialog(context, new MobileNetDownloadCallback(context, manager, task, models));
        } else {
            handleDownload(manager, context, task, models);
        }
    }

    private static void resumeDownloads(DownloadManager manager, Context context, List<AppModel> models) {
        for (AppModel appModel : models) {
            DownloadTask task = appModel.getTask();
            // Tasks in BEGIN, UPDATE, STOPPED or ERROR are started and FINISHED ones are
            // installed; any other state is skipped. A DbException is swallowed so the remaining
            // models are still handled.
            switch (task.getState()) {
                case BEGIN:
                case UPDATE:
                case STOPPED:
                case ERROR:
                    try {
                        manager.startDownload(task);
                    } catch (DbException e) {
                    }
                    break;
                case FINISHED:
                    manager.install(context, task);
                    break;
            }
        }
    }

    static void handleDownload(DownloadManager manager, Context context, DownloadTask task, List<AppModel> models) {
        // A single task wins over the list, and when both are null nothing is done.
        if (task == null && models != null) {
            resumeDownloads(manager, context, models);
        } else if (task != null) {
            try {
                manager.startDownload(task);
            } catch (DbException e) {
            }
        }
    }

}
