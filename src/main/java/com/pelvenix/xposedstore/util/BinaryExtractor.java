package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.content.res.AssetManager;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the helper binary (a static busybox that runs the root commands) and the bridge jars from
 * the assets into bin/ in the app's data folder. The binary is taken from the package
 * com.pelvenix.xposedstore.staticbusybox when that is installed, else from this app's assets.
 */
public class BinaryExtractor {
    private static final String BINARY = "busybox";
    private static final String BINARY_PACKAGE = "com.pelvenix.xposedstore.staticbusybox";
    private static final File binDir = new File(x.app().getApplicationInfo().dataDir, "bin");
    public static final File binaryFile = new File(binDir, BINARY);

    /** Extracts the helper binary unless it is there already. */
    public static void prepare() {
        if (!binaryFile.exists()) {
            extract();
        }
    }

    public static File extract() {
        try {
            Context source = x.app().createPackageContext(BINARY_PACKAGE, 0);
            File file = extract(source.getAssets(), BINARY, binaryFile, 0700);
            if (file != null) {
                return file;
            }
        } catch (Exception e) {
            // not installed: the bundled binary is used
        }
        return extract(BINARY, binaryFile, 0700);
    }

    /** Copies the asset to target with the given mode; null when that fails. */
    public static File extract(String asset, File target, int mode) {
        return extract(x.app().getAssets(), asset, target, mode);
    }

    private static File extract(AssetManager assets, String asset, File target, int mode) {
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            target.delete();
            return null;
        }
        target.setReadable((mode & 0400) != 0, (mode & 0044) == 0);
        target.setWritable((mode & 0200) != 0, (mode & 0022) == 0);
        target.setExecutable((mode & 0100) != 0, (mode & 0011) == 0);
        return target;
    }

    public static void clean() {
        binaryFile.delete();
    }

    /** Removes everything extracted, once the root work (the reboot) is done. */
    public static void cleanUp() {
        File[] files = binDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
