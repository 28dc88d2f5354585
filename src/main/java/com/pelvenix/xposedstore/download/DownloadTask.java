/*
 * Holds one download's saved row: identity (package and version, joined into the id), app details,
 * file location, state, progress and size, plus two unsaved fields for speed display.
 * DownloadManager creates, updates and saves these objects, and obtain and the static getSavePath
 * go through its singleton.
 */
package com.pelvenix.xposedstore.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载任务，每个包名加版本号一条，保存在下载数据库里
 */
@Table(name = "download_task")
public class DownloadTask {

    /**
     * The id is the key string, so saveOrUpdate for the same package and version overwrites one
     * row.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "package_name")
    private String packageName;
    @Column(name = "version_code")
    private int versionCode;
    @Column(name = "version_name")
    private String versionName;
    @Column(name = "app_name")
    private String appName;
    @Column(name = "icon_url")
    private String iconUrl;
    /**
     * Passed to the xUtils request; a task built by getTask has no URL until the caller sets one.
     */
    @Column(name = "download_url")
    private String downloadUrl;
    /**
     * Filled from the manager's download directory by getTask, or by startDownload when it is
     * still null.
     */
    @Column(name = "save_path")
    private String savePath;
    // 状态按名字保存，getState/setState 换成枚举
    @Column(name = "state")
    private String stateName = DownloadState.BEGIN.name();
    // 0..100
    @Column(name = "progress")
    private int progress;
    /**
     * In bytes; taken from the server's total while loading and from the file length after
     * success.
     */
    @Column(name = "total_size")
    private long totalSize;
    // 来源列表编号，如 "6_12"（主干_分支），统计时拆开
    @Column(name = "source_tag")
    private String sourceTag;
    @Column(name = "self_update")
    private boolean selfUpdate;
    @Column(name = "is_update")
    private boolean update;
    /**
     * Defaults to true and is passed to setAutoResume, so a stopped download continues from its
     * partial file.
     */
    @Column(name = "auto_resume")
    private boolean autoResume = true;
    @Column(name = "auto_rename")
    private boolean autoRename;
    // 加入下载列表的时间
    @Column(name = "timestamp")
    private long timestamp;

    // 只供界面计算速度，不保存
    private long lastUpdateTime;
    private long downloadedSize;

    /** 供数据库读出时使用 */
    public DownloadTask() {
    }

    /**
     * Used by the manager's getTask; the id is built from the same key, so getKey matches the
     * database id.
     */
    DownloadTask(String packageName, int versionCode) {
        this.id = key(packageName, versionCode);
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /**
     * E.g. ("com.a", 12) gives "com.a_12"; the version is an int with no underscore, so two
     * different pairs never give the same key.
     */
    static String key(String packageName, int versionCode) {
        return packageName + "_" + versionCode;
    }

    /**
     * For a row read from the database, the id comes from its column, not from the current package
     * and version fields.
     */
    String getKey() {
        return id;
    }

    /** 取得（没有就新建）该包名和版本号的任务 */
    public static DownloadTask obtain(String packageName, int versionCode) {
        // Goes through the manager, so repeated calls for one package and version return the same
        // object that the download callbacks update.
        return DownloadManager.getInstance().getTask(packageName, versionCode);
    }

    public static String getSavePath(String packageName, int versionCode) {
        return DownloadManager.getInstance().getSavePath(packageName, versionCode);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public DownloadState getState() {
        // valueOf throws for a stored name with no matching constant, so renaming a DownloadState
        // constant breaks existing rows.
        return DownloadState.valueOf(stateName);
    }

    public void setState(DownloadState state) {
        // Stored by name, so reordering the enum does not change saved rows.
        this.stateName = state.name();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The manager sets this as a whole percent of bytes loaded over the total.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setSelfUpdate(boolean selfUpdate) {
        this.selfUpdate = selfUpdate;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Package-private: the manager stamps it once, when the task first joins the list.
     */
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
