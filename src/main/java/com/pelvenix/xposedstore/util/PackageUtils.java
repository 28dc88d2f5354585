/*
 * Static helpers that ask the PackageManager about other apps by package name, and launch an app.
 * Each lookup catches exceptions and turns them into a fallback value: false, null or -1.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pelvenix.xposedstore.R;

import org.xutils.common.util.LogUtil;

public class PackageUtils {
    /**
     * Returns false for a null context, after logging it, and also when getPackageInfo throws,
     * which happens when the package is not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context == null) {
            LogUtil.e("context is null");
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                //此方法可以查到应用没有运行，但是已经安装的应用
                pm.getPackageInfo(packageName, 0);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Returns true only when the package is installed and its version code is at least the given
     * value. For example, an installed code of 12 passes a check for 10 but fails a check for 13.
     */
    public static boolean isInstalledAtVersion(Context context, String packageName, int version) {
        boolean installed = false;
        if (context == null) {
            LogUtil.e(" context is null");
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                //此方法可以查到应用没有运行，但是已经安装的应用
                int versionCode = pm.getPackageInfo(packageName, 0).versionCode;
                installed = versionCode >= version;
            } catch (Exception e) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Returns null when the lookup fails. A null context also ends here, because getPackageManager
     * is called inside the try block.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns -1 when the package cannot be found or the lookup throws, and the exception is not
     * logged.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * The launch intent is fetched outside the try block, so a null context throws here. Any
     * exception while starting the activity is caught, printed and shown to the user as a short
     * toast.
     */
    public static void launchApp(final Context cxt, final String pkgName) {
        final Intent intent = cxt.getPackageManager().getLaunchIntentForPackage(pkgName);
        try {
            cxt.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cxt, R.string.open_app_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
