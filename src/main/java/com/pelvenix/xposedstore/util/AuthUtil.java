package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.util.Log;

import org.xutils.x;

/**
 * Log output over android.util.Log, one method per level, and a small key/value store of auth
 * values kept in the shared preferences file "auth".
 */
public class AuthUtil {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void putAuth(String key, String value) {
        x.app().getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
