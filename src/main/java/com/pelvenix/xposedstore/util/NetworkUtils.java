package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.client.statistics.format.InfoFormater;

import de.robv.android.xposed.utils.MachineUtils;

public class NetworkUtils {

    public enum NetworkType {
        TYPE_NONE, TYPE_MOBILE, TYPE_WIFI
    }

    /**
     * TYPE_NONE when no network is connected; Wi-Fi is TYPE_WIFI and every other connected
     * network counts as mobile.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.TYPE_WIFI : NetworkType.TYPE_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.TYPE_NONE;
    }

    public static int getVersionCode(Context context) {
        return PackageUtils.getVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context, context.getPackageName());
    }

    /**
     * The channel is hidden in the APK and read by MachineUtils; null when there is none.
     */
    public static String getChannel(Context context) {
        return MachineUtils.getChannel();
    }

    /**
     * Null without the phone-state permission or without a telephony service.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        return InfoFormater.getMacAddress(context);
    }

    public static String getSerialNumber(Context context) {
        return MachineUtils.getSN();
    }
}
