/*
 * Serializable description of one store app: package, name, download count text, icon,
 * description, download URL, size, MD5, version name and code, and new-version notes. Apart from
 * the download task, these fields only have getters. NetStateReceiver reads the package, version,
 * name, URL and icon from it to build a DownloadTask.
 */
package com.pelvenix.xposedstore.model;

import com.pelvenix.xposedstore.download.DownloadTask;

import java.io.Serializable;

public class AppModel implements Serializable {

    private String pkgName;

    private String appName;

    /**
     * The download count is a String, so it is kept as given, not as a number.
     */
    private String dlCounts;

    private String iconUrl;

    private String desc;

    private String dlUrl;

    private long size;

    //下载任务里使用
    private transient DownloadTask task;

    private String appMd5;

    private String versionName;

    private int versionCode;

    private String newVersionDesc;

    //only for download
    public void setTask(DownloadTask task) {
        // The task field is transient, so Java serialization skips it. A deserialized model has a
        // null task until setTask is called again.
        this.task = task;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDlCounts() {
        return dlCounts;
    }

    public long getSize() {
        return size;
    }

    public String getDesc() {
        return desc;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public DownloadTask getTask() {
        return task;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getNewVersionDesc() {
        return newVersionDesc;
    }

}
