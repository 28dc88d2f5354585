package com.pelvenix.xposedstore.install;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvenix.xposedstore.util.ShellManager;

import de.robv.android.xposed.utils.MachineUtils;

/**
 * Installs the bridge jar through a root shell (FrameInstallTask, FrameCopyTask) and keeps the
 * framework install state in the shared preferences file "frame".
 */
public class FrameStorage {
    final ShellManager shell = new ShellManager();

    /** Opens the root shell on a worker thread; FrameCopyTask then copies the jar on the main looper. */
    public void checkUpdate(Context context) {
        new Thread(new FrameInstallTask(this, context)).start();
    }

    public void releaseShell() {
        shell.close();
    }

    /** The installed framework zip's version from /system/xposed.prop, 0 when there is none. */
    public static int getZipVersion() {
        try {
            return Integer.parseInt(MachineUtils.getZipVersion().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("frame", Context.MODE_PRIVATE);
    }

    public static boolean isJarUpdateSucceed(Context context) {
        return prefs(context).getBoolean("jar_update_succeed", false);
    }

    public static void setJarUpdateSucceed(Context context, boolean succeed) {
        prefs(context).edit().putBoolean("jar_update_succeed", succeed).commit();
    }

    public static int getOldFrameZipVersion(Context context) {
        return prefs(context).getInt("old_zip_version", 0);
    }

    public static void setOldFrameZipVersion(Context context, int version) {
        prefs(context).edit().putInt("old_zip_version", version).commit();
    }

    public static long getFrameCheckTime(Context context) {
        return prefs(context).getLong("check_time", 0);
    }

    public static void setFrameCheckTime(Context context, long time) {
        prefs(context).edit().putLong("check_time", time).commit();
    }

    public static boolean isShowUpdateDialog(Context context) {
        return prefs(context).getBoolean("show_update_dialog", true);
    }

    public static void setShowUpdateDialog(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_update_dialog", show).commit();
    }

    public static boolean isShowInstallDialog(Context context) {
        return prefs(context).getBoolean("show_install_dialog", true);
    }

    public static void setShowInstallDialog(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_install_dialog", show).commit();
    }
}
