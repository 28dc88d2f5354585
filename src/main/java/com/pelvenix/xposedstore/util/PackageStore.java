package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.pelvenix.xposedstore.model.AppModel;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework modules installed on the device, read from the PackageManager: a module declares
 * the meta-data "xposedmodule" in its manifest. Which modules are enabled is kept in the shared
 * preferences file "enabled_modules" (package name -> true), the way the framework's installer
 * keeps them; setActive changes are written by save.
 */
public class PackageStore {
    private static PackageStore instance;
    private SharedPreferences.Editor pending;

    public static synchronized PackageStore getInstance() {
        if (instance == null) {
            instance = new PackageStore();
        }
        return instance;
    }

    private static SharedPreferences enabledModules() {
        return x.app().getSharedPreferences("enabled_modules", Context.MODE_PRIVATE);
    }

    private static boolean isModule(PackageInfo info) {
        ApplicationInfo app = info.applicationInfo;
        return app != null && app.metaData != null && app.metaData.containsKey("xposedmodule");
    }

    /** The installed module with this package name, or null when it is not installed or no module. */
    public PackageInfo2 getPackageInfo(String pkg) {
        if (pkg == null) return null;
        try {
            PackageInfo info = x.app().getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
            return isModule(info) ? new PackageInfo2(info) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A module the store deals in, i.e. an installed package that is a framework module. */
    public boolean isStoreApp(String pkg) {
        return getPackageInfo(pkg) != null;
    }

    public List<String> getModulePackages() {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : x.app().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
            if (isModule(info)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /** Keeps the offered apps that are installed modules with a lower version code than offered. */
    public List<AppModel> filterUpdates(List<AppModel> offered) {
        List<AppModel> updates = new ArrayList<>();
        if (offered != null) {
            for (AppModel model : offered) {
                PackageInfo2 installed = getPackageInfo(model.getPkgName());
                if (installed != null && model.getVersionCode() > installed.versionCode) {
                    updates.add(model);
                }
            }
        }
        return updates;
    }

    public boolean isActive(String pkg) {
        return enabledModules().getBoolean(pkg, false);
    }

    public synchronized void setActive(String pkg, boolean active) {
        if (pending == null) {
            pending = enabledModules().edit();
        }
        if (active) {
            pending.putBoolean(pkg, true);
        } else {
            pending.remove(pkg);
        }
    }

    /** Writes the setActive changes: in the background when async, else before returning. */
    public synchronized void save(boolean async) {
        if (pending != null) {
            if (async) {
                pending.apply();
            } else {
                pending.commit();
            }
            pending = null;
        }
    }

    public static class PackageInfo2 {
        public final String pkgName;
        public final String versionName;
        public final int versionCode;
        /** Filled in by PackageSizeUtil once the size query answers; 0 until then. */
        public long size;
        private final ApplicationInfo appInfo;

        PackageInfo2(PackageInfo info) {
            pkgName = info.packageName;
            versionName = info.versionName;
            versionCode = info.versionCode;
            appInfo = info.applicationInfo;
        }

        public String getAppName() {
            return appInfo.loadLabel(x.app().getPackageManager()).toString();
        }

        public Drawable getIcon() {
            return appInfo.loadIcon(x.app().getPackageManager());
        }
    }
}
