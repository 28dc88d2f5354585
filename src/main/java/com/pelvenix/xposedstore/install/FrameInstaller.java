package com.pelvenix.xposedstore.install;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.FrameModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.FileUtils2;
import com.pelvenix.xposedstore.util.ShellManager;
import com.pelvenix.xposedstore.util.SnackbarUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads the framework zip to sdk.zip in the app's data directory (the file MainActivity and
 * FrameUpdateCallback check), verifies it against the cached frame entry's MD5 and flashes it
 * through a root shell. Progress and results show in its own snackbar; a failure is stored with
 * AppPrefs.setFrameInstallMessage.
 */
public class FrameInstaller {
    CoordinatorLayout container;
    final Context context;
    final File zipFile;
    final ShellManager shell = new ShellManager();
    private String url;
    private Snackbar snackbar;
    private Callback.Cancelable download;

    public FrameInstaller(CoordinatorLayout container) {
        this.container = container;
        this.context = container.getContext().getApplicationContext();
        this.zipFile = new File(context.getApplicationInfo().dataDir, "sdk.zip");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void download() {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(zipFile.getAbsolutePath());
        params.setAutoRename(false);
        show(context.getString(R.string.installer_downloading, 0), Snackbar.LENGTH_INDEFINITE);
        download = x.http().get(params, new FrameDownloadCallback(this));
    }

    /** A zip whose MD5 differs from the frame entry's is deleted and counts as a failed install. */
    void onDownloaded(File file) {
        FrameModel frame = ConfigCache.loadFrame(context);
        String md5 = FileUtils2.md5(file);
        if (frame == null || md5 == null || !md5.equals(frame.getFrameMd5())) {
            file.delete();
            onInstalled(context.getString(R.string.installer_md5_error));
        } else {
            install();
        }
    }

    /** Flashes the downloaded zip on a worker thread, since opening the root shell blocks. */
    public void install() {
        show(context.getString(R.string.installer_installing), Snackbar.LENGTH_INDEFINITE);
        new Thread(new FrameFlashTask(this)).start();
    }

    /** error is null on success. */
    void onInstalled(String error) {
        if (error == null) {
            show(context.getString(R.string.installer_succeed), Snackbar.LENGTH_LONG);
        } else {
            AppPrefs.setFrameInstallMessage(context, error);
            show(error, Snackbar.LENGTH_LONG);
        }
    }

    void show(String text, int duration) {
        if (container == null) {
            return;
        }
        if (snackbar == null) {
            snackbar = Snackbar.make(container, text, duration);
            SnackbarUtils.styleSnackbar(snackbar);
        } else {
            snackbar.setText(text).setDuration(duration);
        }
        snackbar.show();
    }

    public void stopShell() {
        shell.close();
    }

    /** Cancels a running download; later results no longer touch the views. */
    public void release() {
        if (download != null) {
            download.cancel();
        }
        container = null;
    }
}
