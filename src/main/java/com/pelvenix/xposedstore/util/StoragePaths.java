/*
 * Fixed paths under external storage, built once at class load, for downloads and for the cache
 * used by ListStorage.
 */
package com.pelvenix.xposedstore.util;

import android.os.Environment;

public class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XposedStore";
    public static final String downloadDir = rootDir + "/Download";
    public static final String cacheDir = rootDir + "/Cache";
}
