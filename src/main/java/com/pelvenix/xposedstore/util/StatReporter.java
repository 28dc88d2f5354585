/*
 * Reports user and framework actions to the ClientStatAgent analytics client. Each report method
 * fills the matching event type with an event name and the package, app and version fields, then
 * sends it with ClientStatAgent.onEvent. Download-based reports share reportAppEvent, which also
 * splits the task's source tag into trunk and branch ids. Framework reports add the device id and
 * this app's own version code and name.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.text.TextUtils;

import com.client.statistics.ClientStatAgent;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.statistics.AppEvent;
import com.pelvenix.xposedstore.statistics.StatAppActivateEvent;
import com.pelvenix.xposedstore.statistics.StatAppEvent;
import com.pelvenix.xposedstore.statistics.StatCommentAppEvent;
import com.pelvenix.xposedstore.statistics.StatFrameEvent;

public class StatReporter {

    public static void reportBeginDownload(Context context, DownloadTask info){
        // The download, install and update reports differ only in the event name they pass to
        // reportAppEvent.
        reportAppEvent(context, "begin_download_app", info);
    }

    public static void reportComment(Context context, DownloadTask info, float rating){
        StatCommentAppEvent event = new StatCommentAppEvent();
        event.setEventName("comment_app");
        event.setPkgName(info.getPackageName());
        event.setAppName(info.getAppName());
        event.setVersionName(info.getVersionName());
        event.setVersionCode(info.getVersionCode());
        event.setRating(rating);
        ClientStatAgent.onEvent(context, event);
    }

    /**
     * Unlike the DownloadTask reports, this one reads the package name and versions from
     * PackageInfo2 fields directly.
     */
    public static void reportUninstall(Context context, PackageStore.PackageInfo2 info){
        AppEvent event = new AppEvent();
        event.setEventName("uninstall_app");
        event.setAppName(info.getAppName());
        event.setPkgName(info.pkgName);
        event.setVersionCode(info.versionCode);
        event.setVersionName(info.versionName);
        ClientStatAgent.onEvent(context, event);
    }

    public static void reportActivate(Context context, PackageStore.PackageInfo2 info,
                                      boolean activated){
        StatAppActivateEvent event = new StatAppActivateEvent();
        event.setEventName("active_module");
        event.setActiveted(activated);
        event.setAppName(info.getAppName());
        event.setPkgName(info.pkgName);
        event.setVersionCode(info.versionCode);
        event.setVersionName(info.versionName);
        ClientStatAgent.onEvent(context, event);
    }

    public static void reportFrame(Context context, String eventName, int newZipVersion){
        // Uses -1 as the old zip version for events that have no previous version.
        reportFrameEvent(context, eventName, -1, newZipVersion);
    }

    public static void reportFrameEvent(Context context, String eventName, int oldZipVersion,
                                        int newZipVersion){
        StatFrameEvent event = new StatFrameEvent();
        event.setEventName(eventName);
        // The uid comes from DeviceIdProvider, while the version code and name of this app come
        // from NetworkUtils.
        event.setUid(DeviceIdProvider.getDeviceId(context));
        event.setXposedStoreVc(NetworkUtils.getVersionCode(context));
        event.setXposedStoreVn(NetworkUtils.getVersionName(context));
        event.setFrameOldZipVersion(oldZipVersion);
        event.setFrameNewZipVersion(newZipVersion);
        ClientStatAgent.onEvent(context, event);
    }

    private static void reportAppEvent(Context context, String eventName, DownloadTask info){
        StatAppEvent event = new StatAppEvent();
        event.setEventName(eventName);
        event.setPkgName(info.getPackageName());
        event.setAppName(info.getAppName());
        event.setVersionName(info.getVersionName());
        event.setVersionCode(info.getVersionCode());
        String sourceTag = info.getSourceTag();
        // The tag is split only when it has exactly two parts around "_". For example, "12_34"
        // gives trunk "12" and branch "34", while "12_34_5" or "12" keeps the whole tag as trunk
        // with an empty branch. A null or empty tag is passed through as trunk.
        String trunkId=sourceTag, branchId="";
        if (!TextUtils.isEmpty(sourceTag)){
            String[] parts = sourceTag.split("_");
            if (parts != null && parts.length == 2){
                trunkId = parts[0];
                branchId = parts[1];
            }
        }
        event.setTrunkId(trunkId);
        event.setBranchId(branchId);
        ClientStatAgent.onEvent(context, event);
    }

    public static void reportInstall(Context context, DownloadTask info){
        reportAppEvent(context, "install_app", info);
    }

    public static void reportInstallSucceed(Context context, DownloadTask info){
        reportAppEvent(context, "install_app_succeed", info);
    }

    public static void reportUpdate(Context context, DownloadTask info){
        reportAppEvent(context, "update_app", info);
    }

    public static void reportUpdateSucceed(Context context, DownloadTask info){
        reportAppEvent(context, "update_succeed", info);
    }

    public static void reportFinishDownload(Context context, DownloadTask info){
        reportAppEvent(context, "finish_download_app", info);
    }
}
