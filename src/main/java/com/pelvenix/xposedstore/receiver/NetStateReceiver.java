/*
 * Reacts to connectivity changes by steering the shared DownloadManager. On mobile data it pauses
 * all downloads when the prefs limit downloads to Wi-Fi. On Wi-Fi, with auto-update on in prefs
 * and the static flag set, it loads the stored app models and starts a download task for each one.
 * buildDownloadTask obtains the task for each package and version code, refreshes its fields, and
 * marks waiting or started tasks as stopped before startDownload is called.
 */
package com.pelvenix.xposedstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

import org.xutils.ex.DbException;

public class NetStateReceiver extends BroadcastReceiver {

    /**
     * The manager is fetched again on each connectivity broadcast, so this field only holds the
     * instance from the last one.
     */
    private DownloadManager downloadManager;

    //默认为有更新后自动下载
    public static boolean autoDownloadOnWifi = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //网络情况改变就执行
            downloadManager = DownloadManager.getInstance();
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
            // Every other type, including no network, goes to the else branch, but only TYPE_WIFI
            // passes the check there.
            if (NetworkUtils.NetworkType.TYPE_MOBILE == type) {
                if (AppPrefs.isDownloadOnlyInWifi(context)) {
                    downloadManager.pauseAll();
                }

            } else {
            	if(NetworkUtils.NetworkType.TYPE_WIFI==type && AppPrefs.isUpdateAutoInWifi(context) 
            			&& NetStateReceiver.autoDownloadOnWifi){
            		List<AppModel> list=ListStorage.loadModels();
            		// A null or empty stored list ends the handling, and nothing is started.
            		if(list== null || list.size()==0){
            			return;
            		}
            		
            		 for (AppModel data : list) {
                          // A DbException for one model is printed, and the loop goes on to the
                          // next model.
                          try {
                              DownloadTask task = buildDownloadTask(data);
                              downloadManager.startDownload(task);
                          } catch (DbException e) {
                              e.printStackTrace();
                          }
                      }
            	}
            }
        }
    }

    /**
     * Copies an AppModel onto the DownloadTask obtained for its package and version code. For
     * example, package a.b with version 3 gets its save path from DownloadTask.getSavePath("a.b",
     * 3).
     */
    private DownloadTask buildDownloadTask(AppModel data) {
        String pkgName = data.getPkgName();

        int versionCode = data.getVersionCode();

        DownloadTask task = DownloadTask.obtain(pkgName, versionCode);

        task.setAppName(data.getAppName());
        task.setPackageName(pkgName);
        task.setDownloadUrl(data.getDlUrl());
        task.setIconUrl(data.getIconUrl());

        // The automatic download resumes a partial file and keeps the save path name.
        task.setAutoResume(true);
        task.setAutoRename(false);

        task.setVersionName(data.getVersionName());
        //需要更新的任务直接作为更新任务，否则沿用任务原有设置
        if (task.getState() == DownloadState.UPDATE) {
            task.setUpdate(true);
            task.setSourceTag("10");
        }

        // The save path is set again each time from the package and version code, replacing any
        // path the obtained task already had.
        task.setSavePath(DownloadTask.getSavePath(pkgName, versionCode));
        //先停止这些,等待启动的任务
        if(task.getState() == DownloadState.WAITING || task.getState() == DownloadState.STARTED){
            task.setState(DownloadState.STOPPED);
        }
        return task;
    }
}
