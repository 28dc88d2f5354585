/*
 * Keeps one process-wide set of download tasks. getTask hands out one shared object per package
 * and version. startDownload lists and saves a task and starts an xUtils file download, whose
 * FileCallback feeds progress and the end state back through the manager. stop, remove and refresh
 * change the list. The list, the key map and the running map are guarded by the instance lock, and
 * start, stop and callback state changes are broadcast with the package name.
 */
package com.pelvenix.xposedstore.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.util.StatReporter;
import com.pelvenix.xposedstore.util.StoragePaths;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务管理：任务按包名加版本号保存在数据库，用 xUtils 断点续传下载到下载目录，
 * 每次状态或进度变化都发出广播 ACTION_CHANGE，删除任务发出 ACTION_REMOVE（附带包名）。
 */
public class DownloadManager {

    /**
     * Receivers get only the package name in EXTRA_PKG, not the version.
     */
    public static final String ACTION_CHANGE = "com.pelvenix.xposedstore.download.change";
    public static final String ACTION_REMOVE = "com.pelvenix.xposedstore.download.remove";
    public static final String EXTRA_PKG = "download_pkg";

    private static DownloadManager instance;

    private final Context context;
    /**
     * A database named "download" at version 1; its rows are loaded into the list at construction.
     */
    private final DbManager db;
    // 已加入下载列表（保存在数据库）的任务
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    // 发出过的所有任务，同一包名和版本号总是同一个对象
    private final Map<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();
    // 正在进行的下载
    private final Map<String, FileCallback> running = new HashMap<String, FileCallback>();

    /**
     * xUtils must be initialised first, since the instance is built from x.app().
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(x.app());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
        try {
            // Each saved row goes into both the list and the key map, so getTask returns the
            // listed object for that key.
            List<DownloadTask> saved = db.findAll(DownloadTask.class);
            if (saved != null) {
                for (DownloadTask task : saved) {
                    tasks.add(task);
                    taskMap.put(task.getKey(), task);
                }
            }
        } catch (DbException e) {
            LogUtil.e("load download tasks", e);
        }
        // Fixes states left by a previous process; for example, a saved WAITING becomes STOPPED
        // because nothing is running yet.
        refresh();
    }

    /** 取得该包名和版本号的任务，没有就新建一个并按本地文件和安装情况给出初始状态 */
    public synchronized DownloadTask getTask(String packageName, int versionCode) {
        String key = DownloadTask.key(packageName, versionCode);
        DownloadTask task = taskMap.get(key);
        if (task == null) {
            task = new DownloadTask(packageName, versionCode);
            task.setSavePath(getSavePath(packageName, versionCode));
            task.setState(currentState(packageName, versionCode));
            // A new task goes only into the key map, not into the list or the database, until
            // startDownload lists it.
            taskMap.put(key, task);
        }
        return task;
    }

    /** 下载列表里该包名的任务，没有时为 null */
    public synchronized DownloadTask findTask(String packageName) {
        for (DownloadTask task : tasks) {
            if (packageName.equals(task.getPackageName())) {
                return task;
            }
        }
        return null;
    }

    /** 下载列表的副本 */
    public synchronized List<DownloadTask> getTasks() {
        // A copy, so callers can iterate without holding the lock while the list changes.
        return new ArrayList<DownloadTask>(tasks);
    }

    public String getSavePath(String packageName, int versionCode) {
        return StoragePaths.downloadDir + "/" + packageName + "_" + versionCode + ".apk";
    }

    /** 完整的安装包已在下载目录（xUtils 下载中写的是 .tmp，完成后才改名） */
    public boolean isDownloadComplete(String packageName, int versionCode) {
        return new File(getSavePath(packageName, versionCode)).exists();
    }

    /**
     * 依次检查，后面的优先：未下载、安装包完整、已装此版本、已装其它版本。
     */
    private DownloadState currentState(String packageName, int versionCode) {
        // Example: the apk is present and version 12 is installed while the task is version 13,
        // which gives FINISHED, then UPDATE, so UPDATE wins.
        DownloadState state = DownloadState.BEGIN;
        if (isDownloadComplete(packageName, versionCode)) {
            state = DownloadState.FINISHED;
        }
        if (PackageUtils.isInstalledAtVersion(context, packageName, versionCode)) {
            state = DownloadState.INSTALLED;
        } else if (PackageUtils.isInstalled(context, packageName)) {
            state = DownloadState.UPDATE;
        }
        return state;
    }

    /** 加入下载列表并开始（或续传）下载 */
    public synchronized void startDownload(DownloadTask task) throws DbException {
        String key = task.getKey();
        // One download per key: a second start while one is running does nothing.
        if (running.containsKey(key)) {
            return;
        }
        DownloadTask known = taskMap.get(key);
        // Another object for the same key replaces the known one in both the list and the map,
        // which keeps one list entry per key; known may be null here.
        if (known != task) {
            tasks.remove(known);
            taskMap.put(key, task);
        }
        if (task.getSavePath() == null) {
            task.setSavePath(getSavePath(task.getPackageName(), task.getVersionCode()));
        }
        // Kept to restore the state if the save fails, and to decide below whether this start
        // counts as a new one.
        DownloadState previous = task.getState();
        boolean listed = tasks.contains(task);
        if (!listed) {
            // Only a newly listed task gets a timestamp, so a restart keeps its original list
            // time.
            task.setTimestamp(System.currentTimeMillis());
        }
        // WAITING 也存下来，应用重启后 refresh 把它改为 STOPPED
        task.setState(DownloadState.WAITING);
        try {
            // Saved before being added to the list, so a failed save leaves the list unchanged and
            // the exception reaches the caller.
            db.saveOrUpdate(task);
        } catch (DbException e) {
            task.setState(previous);
            throw e;
        }
        if (!listed) {
            tasks.add(task);
        }
        // Checked after listing, so an already downloaded apk still joins the list, goes straight
        // to FINISHED and skips the network.
        if (isDownloadComplete(task.getPackageName(), task.getVersionCode())) {
            // 安装包已完整，不再重复下载
            task.setProgress(100);
            task.setState(DownloadState.FINISHED);
            save(task);
            notifyChange(task);
            return;
        }
        // 续传不算新的开始
        if (!listed || previous == DownloadState.BEGIN || previous == DownloadState.UPDATE) {
            // For example, a STOPPED or ERROR task that is restarted is not reported; a task being
            // listed now is.
            StatReporter.reportBeginDownload(context, task);
        }

        RequestParams params = new RequestParams(task.getDownloadUrl());
        params.setSaveFilePath(task.getSavePath());
        params.setAutoResume(task.isAutoResume());
        // Renaming stays off, so the finished file lands exactly at savePath, where
        // isDownloadComplete looks for it.
        params.setAutoRename(false);
        FileCallback callback = new FileCallback(task);
        // Registered before the request starts, so the callbacks' identity check against running
        // finds this callback.
        running.put(key, callback);
        // cancelable is set only after get returns; stop and remove check it for null.
        callback.cancelable = x.http().get(params, callback);
        notifyChange(task);
    }

    /** 暂停：取消下载，保留 .tmp 以便续传 */
    public synchronized void stopDownload(DownloadTask task) {
        // Removed from running first, so the later onCancelled finds another callback or none and
        // changes nothing; the state is set here instead.
        FileCallback callback = running.remove(task.getKey());
        if (callback != null && callback.cancelable != null) {
            callback.cancelable.cancel();
        }
        task.setState(DownloadState.STOPPED);
        save(task);
        notifyChange(task);
    }

    public synchronized void pauseAll() {
        // Iterates over a copy because stopDownload removes entries from running.
        for (FileCallback callback : new ArrayList<FileCallback>(running.values())) {
            stopDownload(callback.task);
        }
    }

    /** 取消下载并从数据库和列表中删除任务（已下载的文件不动） */
    public synchronized void removeTask(DownloadTask task) throws DbException {
        FileCallback callback = running.remove(task.getKey());
        if (callback != null && callback.cancelable != null) {
            callback.cancelable.cancel();
        }
        // The row is deleted before the in-memory removal, so a DbException leaves the task in the
        // list and map after its download is already cancelled.
        db.delete(task);
        tasks.remove(task);
        // Dropping the map entry makes a later getTask build a fresh object whose state comes from
        // disk and install status.
        taskMap.remove(task.getKey());
        sendBroadcast(ACTION_REMOVE, task);
    }

    /**
     * 重新核对列表中的状态：没有在下载的 WAITING/STARTED（如应用重启后）改为 STOPPED，
     * 未开始或已结束的任务按本地文件和安装情况重新判断。
     */
    public synchronized void refresh() {
        for (DownloadTask task : tasks) {
            if (running.containsKey(task.getKey())) {
                continue;
            }
            switch (task.getState()) {
                case WAITING:
                case STARTED:
                    task.setState(DownloadState.STOPPED);
                    break;
                case STOPPED:
                case ERROR:
                    break;
                default:
                    // BEGIN, FINISHED, INSTALLED and UPDATE are recomputed; for example, a
                    // FINISHED apk installed since then becomes INSTALLED. Changes are made only
                    // in memory, and no broadcast is sent.
                    task.setState(currentState(task.getPackageName(), task.getVersionCode()));
                    break;
            }
        }
    }

    /** 打开系统安装界面安装任务的安装包 */
    public void install(Context context, DownloadTask task) {
        // Reports an update when any version of the package is installed, and an install
        // otherwise.
        if (PackageUtils.isInstalled(context, task.getPackageName())) {
            StatReporter.reportUpdate(context, task);
        } else {
            StatReporter.reportInstall(context, task);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(task.getSavePath())),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void save(DownloadTask task) {
        // Only listed tasks are persisted; a failed write is logged and the in-memory state stays
        // as it is.
        if (tasks.contains(task)) {
            try {
                db.saveOrUpdate(task);
            } catch (DbException e) {
                LogUtil.e("save download task", e);
            }
        }
    }

    private void notifyChange(DownloadTask task) {
        sendBroadcast(ACTION_CHANGE, task);
    }

    private void sendBroadcast(String action, DownloadTask task) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PKG, task.getPackageName());
        context.sendBroadcast(intent);
    }

    private synchronized void onStarted(FileCallback callback) {
        // Callbacks from a cancelled or replaced download no longer match running and are ignored.
        if (running.get(callback.task.getKey()) == callback) {
            callback.task.setState(DownloadState.STARTED);
            notifyChange(callback.task);
        }
    }

    private synchronized void onLoading(FileCallback callback, long total, long current) {
        if (running.get(callback.task.getKey()) != callback) {
            return;
        }
        DownloadTask task = callback.task;
        int progress = task.getProgress();
        // An unknown total (0 or less) keeps the previous progress.
        if (total > 0) {
            task.setTotalSize(total);
            // Long arithmetic avoids overflow; e.g. 3,500,000 of 7,000,000 bytes gives 50.
            progress = (int) (current * 100 / total);
        }
        // 进度广播每个百分点一次
        boolean changed = task.getState() != DownloadState.STARTED || progress != task.getProgress();
        task.setProgress(progress);
        task.setState(DownloadState.STARTED);
        // For example, 50.2% and 50.9% both give 50, so the second sends no broadcast.
        if (changed) {
            notifyChange(task);
        }
    }

    private synchronized void onEnd(FileCallback callback, DownloadState state, File file) {
        DownloadTask task = callback.task;
        if (running.get(task.getKey()) != callback) {
            return;
        }
        // Removed from running before the final state is set, so a later start for this key begins
        // a new download.
        running.remove(task.getKey());
        // Only success passes a file; its real length replaces the reported total.
        if (file != null) {
            task.setTotalSize(file.length());
            task.setProgress(100);
        }
        task.setState(state);
        save(task);
        if (state == DownloadState.FINISHED) {
            StatReporter.reportFinishDownload(context, task);
        }
        notifyChange(task);
    }

    /**
     * One per started download; it forwards xUtils events to the manager, whose handler methods
     * take the instance lock.
     */
    private class FileCallback implements Callback.ProgressCallback<File> {
        final DownloadTask task;
        Callback.Cancelable cancelable;

        FileCallback(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            DownloadManager.this.onStarted(this);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isDownloading) {
                DownloadManager.this.onLoading(this, total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            onEnd(this, DownloadState.FINISHED, result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.e("download " + task.getDownloadUrl(), ex);
            onEnd(this, DownloadState.ERROR, null);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // After stopDownload or removeTask, this finds no matching entry in running and does
            // nothing.
            onEnd(this, DownloadState.STOPPED, null);
        }

        @Override
        public void onFinished() {
        }
    }
}
