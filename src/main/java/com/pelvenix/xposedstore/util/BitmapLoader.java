package com.pelvenix.xposedstore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

import org.xutils.common.util.IOUtil;

/**
 * 本地图片加载（带缓存）
 */
public class BitmapLoader {
    /**
     * The cache is per instance, so separate loaders do not share decoded bitmaps.
     */
    private BitmapCache cache = new BitmapCache();

    public Bitmap loadBitmap(String fileName) {
        if (fileName == null || fileName.length() == 0)
            return null;
        // A hit occurs only while the soft reference has not been cleared by the garbage
        // collector.
        Bitmap bitmap = cache.get(fileName);
        if (bitmap != null) {
            AuthUtil.logInfo("ImageUtils", "get bitmap from cache..");
            return bitmap;
        }
        FileInputStream inFile = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // 打开传来图片
            inFile = new FileInputStream(new File(fileName));
            bitmap = BitmapFactory.decodeStream(inFile, null, opts);
            inFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            AuthUtil.logError("ImageUtils", "decodeResourceFile erro.." + e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            AuthUtil.logError("ImageUtils", "decodeResourceFile OOM.." + e.toString());
        } finally {
            // Closes the file also when decoding throws.
            IOUtil.closeQuietly(inFile);
        }
        AuthUtil.logInfo("ImageUtils", "get bitmap from decodeFile..");

        // After a failed decode, bitmap is null and a reference to null is cached. get then returns
        // null, so the next call tries decoding again.
        cache.put(fileName, bitmap);
        return bitmap;
    }

    public void clearCache() {
        cache.clear();
    }

}
