package com.pelvenix.xposedstore.util;

import android.content.Context;

import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.model.FrameModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.xutils.common.util.IOUtil;

/**
 * 缓存文件管理
 */
public class ConfigCache {
    private static File appUpdateFile;
    private static File frameFile;
    /**
     * File names are the decimal hash codes of fixed strings. String.hashCode is specified, so the
     * names stay the same across runs, and a negative hash gives a leading '-'.
     */
    private static final String appUpdateFileName = "" + ("AppUpdate").hashCode();
    private static final String frameFileName = "" + ("Frame").hashCode();
    /**
     * Separate locks let the update file and the frame file be read or written at the same time
     * without blocking each other.
     */
    private static final Object appUpdateLock = new Object();
    private static final Object frameLock = new Object();

    /**
     * 加载版本信息
     *
     * @param context 上下文
     * @return appnewversion
     */
    public static AppNewVersion loadAppVersion(Context context) {
        synchronized (appUpdateLock) {
            ensureFiles(context);
            AppNewVersion model = null;
            ObjectInputStream obj = null;
            try {
                // A missing file returns null. Corrupt content or an object of another class also
                // ends as null through the catch below, and the stream is closed in any case.
                if (!appUpdateFile.exists()) return null;
                obj = new ObjectInputStream(new FileInputStream(appUpdateFile));
                model = (AppNewVersion) obj.readObject();
                obj.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(obj);
            }
            return model;
        }
    }


    /**
     * 保存更新信息
     *
     * @param context   context
     * @param appVersion 更新信息
     * @return 是否成功
     */
    public static boolean saveAppVersion(Context context, AppNewVersion appVersion) {
        synchronized (appUpdateLock) {
            ensureFiles(context);
            ObjectOutputStream obj = null;
            try {
                // Rewrites the whole file. If writing fails, false is returned and the file may be
                // left truncated; the stream is closed in any case.
                obj = new ObjectOutputStream(new FileOutputStream(appUpdateFile));
                obj.writeObject(appVersion);
                obj.flush();
                obj.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IOUtil.closeQuietly(obj);
            }
        }
    }

    /**
     * 读取tab栏缓存
     *
     * @param context context
     * @return framemodel
     */
    public static synchronized FrameModel loadFrame(Context context) {
        synchronized (frameLock) {
            ensureFiles(context);
            FrameModel model = null;
            ObjectInputStream obj = null;
            try {
                if (!frameFile.exists()) return null;
                obj = new ObjectInputStream(new FileInputStream(frameFile));
                model = (FrameModel) obj.readObject();
                obj.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(obj);
            }
            return model;
        }
    }

    /**
     * 保存tab栏缓存
     *
     * @param context context
     * @return 是否成功
     */
    public static synchronized boolean saveFrame(Context context, FrameModel info) {
        synchronized (frameLock) {
            ensureFiles(context);
            ObjectOutputStream obj = null;
            try {
                obj = new ObjectOutputStream(new FileOutputStream(frameFile));
                obj.writeObject(info);
                obj.flush();
                obj.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IOUtil.closeQuietly(obj);
            }
        }
    }

    /**
     * 初始化缓存文件路径
     *
     * @param context context
     */
    private static void ensureFiles(Context context) {
        // Paths are fixed on the first call. Later calls with another Context keep the directory
        // chosen then.
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator;
        if (frameFile == null) {
            frameFile = new File(filePath + frameFileName);

        }
        if (appUpdateFile == null) {
            appUpdateFile = new File(filePath + appUpdateFileName);
        }
    }
}
