/*
 * Builds the app lists the user sees from three sources: package names from PackageStore, app
 * models from ListStorage, and ignored rows in the "ignoredapp" xUtils database. getIgnoredApps
 * keeps only ignored rows whose package is still in the package list. getVisibleApps keeps apps
 * that are in that list and drops the ignored ones. The has* methods wrap these getters in null
 * and empty checks.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;

import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;

import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

public class AppDatabase {
    /**
     * Each call builds a fresh DaoConfig from the name and version and passes it to xUtils, which
     * returns the DbManager for that database.
     */
    public static DbManager getDb(String dbName, int version) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(dbName).setDbVersion(version);
        return org.xutils.x.getDb(daoConfig);
    }

    public static boolean hasCachedApps() {
        List<DownloadTask> cachedApps = DownloadManager.getInstance().getTasks();
        return cachedApps != null && cachedApps.size() != 0;
    }

    public static boolean hasNewVersion(Context context) {
        AppNewVersion model = ConfigCache.loadAppVersion(context);
        // True only when a stored version code exists and is greater than the value
        // NetworkUtils.getVersionCode gives. A missing or unreadable stored record gives false.
        return model != null && model.getNewVersionCode() > NetworkUtils.getVersionCode(context);
    }

    public static List<String> getModulePackageNames() {
        return PackageStore.getInstance().getModulePackages();
    }

    public static List<IgnoredInfoModel> getIgnoredApps() {
        DbManager db = AppDatabase.getDb("ignoredapp", 1);
        List<IgnoredInfoModel> result = null;
        try {
            result = db.selector(IgnoredInfoModel.class)
                    .findAll();
            List<String> packageNames = getModulePackageNames();
            // With no package names, null is returned even when ignored rows exist.
            if (packageNames == null || packageNames.size() == 0) {
                return null;
            }
            if (result == null || result.size() == 0) {
                return result;
            }
            // Removing through the iterator lets entries be dropped during the walk without a
            // ConcurrentModificationException.
            for (Iterator<IgnoredInfoModel> iterator = result.iterator(); iterator.hasNext(); ) {
                IgnoredInfoModel model = iterator.next();
                if (!packageNames.contains(model.getPkgName())) {
                    iterator.remove();
                }
            }
        } catch (DbException e) {
            // After a DbException the method returns whatever result held at that point, which is
            // null if findAll itself failed.
            LogUtil.e(e.getMessage(), e);
        }
        return result;
    }

    public static List<AppModel> getVisibleApps() {
        List<AppModel> result = ListStorage.loadModels();
        List<IgnoredInfoModel> ignoredApps = getIgnoredApps();
        List<String> modulePackageNames = getModulePackageNames();
        boolean hasModulePackageNames = modulePackageNames != null && modulePackageNames.size() != 0;
        boolean hasIgnoredApps = ignoredApps != null && ignoredApps.size() != 0;
        boolean hasApps = result != null && result.size() != 0;
        // A missing ignored list does not stop the method; only missing package names or missing
        // apps return null.
        if (!hasModulePackageNames || !hasApps) {
            return null;
        }
        for (Iterator<AppModel> iterator = result.iterator(); iterator.hasNext(); ) {
            AppModel model = iterator.next();
            String pkgName = model.getPkgName();
            boolean flag = false;
            if (!modulePackageNames.contains(pkgName)) {
                iterator.remove();
            } else flag = true;
            if (flag) {
                if (hasIgnoredApps)
                    for (IgnoredInfoModel ignoredModel : ignoredApps) {
                        // Example: apps a, b and c, package names a and b, ignored b. Here c is
                        // removed as unlisted and b as ignored, so the result is [a].
                        if (ignoredModel.getPkgName().equals(pkgName)) {
                            iterator.remove();
                        }
                    }
            }
        }
        return result;
    }

    public static boolean hasVisibleApps() {
        return getVisibleApps() != null && getVisibleApps().size() != 0;
    }

    public static boolean hasIgnoredApps() {
        return getIgnoredApps() != null && getIgnoredApps().size() != 0;
    }

    public static boolean hasModulePackageNames() {
        return getModulePackageNames() != null && getModulePackageNames().size() != 0;
    }
}
