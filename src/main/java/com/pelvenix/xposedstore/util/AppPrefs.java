/*
 * Typed getters and setters over the app's default SharedPreferences, one key per setting. A
 * single instance is fetched lazily and cached in a static field, so every call after the first
 * reuses it. Each setter writes with commit(), which saves to disk synchronously on the calling
 * thread and ignores the boolean result. Each getter supplies its own default for keys that were
 * never written. Several switches default to true, so they read as enabled until a setter first
 * stores false.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    /**
     * Cached after the first getPrefs call and shared by every method. The Context passed on later
     * calls is ignored.
     */
    private static SharedPreferences prefs = null;

    public static void setUpdateDialogShowCount(Context context, int count){
        getPrefsInternal(context).edit().putInt("update_dialog_show_count", count).commit();
    }

    public static void setUpdateDialogTime(Context context, long time){
        getPrefsInternal(context).edit().putLong("update_dialog_time", time).commit();
    }

    public static void setFrameInstallMessage(Context context, String msg){
        getPrefsInternal(context).edit().putString("frame_install_message", msg).commit();
    }

    public static void setAutoDeletePkgAfterInstalled(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("auto_delete_pkg_after_installed",
                enabled).commit();
    }

    /**
     * Defaults to true, so automatic deletion is on until the user turns it off.
     */
    public static boolean isAutoDeletePkgAfterInstalled(Context context){
        return getPrefsInternal(context).getBoolean("auto_delete_pkg_after_installed", true);
    }

    public static void setCheckUpdateTime(Context context, long time){
        getPrefsInternal(context).edit().putLong("check_update_time", time).commit();
    }

    public static void setUpdateAutoInWifi(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("update_auto_in_wifi", enabled).commit();
    }

    public static boolean isUpdateAutoInWifi(Context context){
        return getPrefsInternal(context).getBoolean("update_auto_in_wifi", false);
    }

    public static void setCheckWhiteListTime(Context context, long time){
        getPrefsInternal(context).edit().putLong("check_white_list_time", time).commit();
    }

    public static void setNoPicIn234g(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("no_pic_in_234g", enabled).commit();
    }

    public static boolean isNoPicIn234g(Context context){
        return getPrefsInternal(context).getBoolean("no_pic_in_234g", false);
    }

    public static void setDownloadOnlyInWifi(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("download_only_in_wifi", enabled).commit();
    }

    public static boolean isDownloadOnlyInWifi(Context context){
        return getPrefsInternal(context).getBoolean("download_only_in_wifi", false);
    }

    public static void setDelectDownloadSrc(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("delect_download_src", enabled).commit();
    }

    public static boolean isDelectDownloadSrc(Context context){
        return getPrefsInternal(context).getBoolean("delect_download_src", false);
    }

    /**
     * Returns null when no message has ever been stored.
     */
    public static String getFrameInstallMessage(Context context){
        return getPrefsInternal(context).getString("frame_install_message", null);
    }

    public static void setHitMobileNet(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("hit_mobile_net", enabled).commit();
    }

    public static void setHitActiveModule(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("hit_active_module", enabled).commit();
    }

    public static boolean isHitMobileNet(Context context){
        // Like the other hit and need-to-show flags below, this returns true until a setter stores
        // false.
        return getPrefsInternal(context).getBoolean("hit_mobile_net", true);
    }

    public static void setNeedToShowActiveReboot(Context context, boolean need){
        getPrefsInternal(context).edit().putBoolean("need_to_show_active_reboot", need).commit();
    }

    public static boolean isHitActiveModule(Context context){
        return getPrefsInternal(context).getBoolean("hit_active_module", true);
    }

    public static void setHitActiveReboot(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("hit_active_reboot", enabled).commit();
    }

    public static boolean isNeedToShowActiveReboot(Context context){
        return getPrefsInternal(context).getBoolean("need_to_show_active_reboot", true);
    }

    public static void setHitFrameNotActive(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("hit_frame_not_active", enabled).commit();
    }

    public static boolean isHitActiveReboot(Context context){
        return getPrefsInternal(context).getBoolean("hit_active_reboot", true);
    }

    public static void setNeedToShowFrameNotActive(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("need_to_show_frame_not_active", enabled).commit();
    }

    public static boolean isHitFrameNotActive(Context context){
        return getPrefsInternal(context).getBoolean("hit_frame_not_active", true);
    }

    public static void setShowOnlyWifiDownload(Context context, boolean enabled){
        getPrefsInternal(context).edit().putBoolean("show_only_wifi_download", enabled).commit();
    }

    public static boolean isNeedToShowFrameNotActive(Context context){
        return getPrefsInternal(context).getBoolean("need_to_show_frame_not_active", true);
    }

    public static long getUpdateDialogTime(Context context){
        // Returns 0 when no time has been stored yet. The other time and count getters below
        // behave the same way.
        return getPrefsInternal(context).getLong("update_dialog_time", 0);
    }

    public static int getUpdateDialogShowCount(Context context){
        return getPrefsInternal(context).getInt("update_dialog_show_count", 0);
    }

    public static long getCheckUpdateTime(Context context){
        return getPrefsInternal(context).getLong("check_update_time", 0);
    }

    public static long getCheckWhiteListTime(Context context){
        return getPrefsInternal(context).getLong("check_white_list_time", 0);
    }

    public static boolean isShowOnlyWifiDownload(Context context){
        // Defaults to true, unlike isDownloadOnlyInWifi, which defaults to false.
        return getPrefsInternal(context).getBoolean("show_only_wifi_download", true);
    }


    /********************** common *********************/

    private static SharedPreferences getPrefs(Context context){
        // Double-checked lazy initialisation. The second null test inside the lock stops two
        // threads that both passed the first test from each creating the instance.
        if (prefs == null){
            synchronized (AppPrefs.class){
                if (prefs == null){
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                }
            }
        }
        return prefs;
    }

    private static SharedPreferences getPrefsInternal(Context context){
        return getPrefs(context);
    }
}
