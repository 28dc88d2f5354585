package com.pelvenix.xposedstore;

import android.app.Application;

import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XposedApp extends Application {
    private static final String BASE_DIR = "/data/data/de.robv.android.xposed.installer/";
    /** While this file exists the framework leaves resources unhooked. */
    public static final File mDisableResourcesFlag = new File(BASE_DIR + "conf/disable_resources");

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        com.client.statistics.ClientStatAgent.setMember(getPackageName());
        com.client.statistics.ClientStatAgent.onError(this);
    }

    /**
     * The framework, when active, replaces this method at run time and answers its version;
     * this body is what runs without it.
     */
    public static int getActiveXposedVersion() {
        return -1;
    }

    /**
     * The version in the installed XposedBridge.jar (assets/VERSION), or -1 when the jar is
     * missing or unreadable.
     */
    public static int getXposedBridgeJarVersion() {
        File jar = new File(BASE_DIR + "bin/XposedBridge.jar");
        if (!jar.exists()) {
            jar = new File("/system/framework/XposedBridge.jar");
        }
        try (ZipFile zip = new ZipFile(jar)) {
            ZipEntry entry = zip.getEntry("assets/VERSION");
            if (entry == null) {
                return -1;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buf = new byte[16];
                int n = in.read(buf);
                return Integer.parseInt(new String(buf, 0, Math.max(n, 0), "UTF-8").trim());
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
