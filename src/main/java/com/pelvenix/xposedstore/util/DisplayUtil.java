/*
 * Stateless helpers for screen measurements and for turning byte counts and speeds into short
 * strings. The size formatters use 1024-based units with two decimals, and they use the default
 * locale, so the decimal separator may be a comma.
 */
package com.pelvenix.xposedstore.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DisplayUtil {
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        // Treats the top edge of the window's visible display frame as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dp * density + 0.5f);
    }

    public static String formatSize(long size) {
        String result = "";
        // Zero and negative sizes give "0k". Below 1 MiB the size is shown in KB, so 1536 gives
        // "1.50KB". From 1048576 on it is shown in MB, so 1048576 gives "1.00MB".
        if (size <= 0) {
            result = "0k";
        } else if (size > 0 && size < (1024 * 1024)) {
            result = String.format("%.2f", (float) size / 1024f) + "KB";
        } else {
            result = String.format("%.2f", (float) size / (1024f * 1024f)) + "MB";
        }
        return result;
    }

    public static String formatSizeNoUnit(long size) {
        String result = "";
        // Same thresholds as formatSize without the unit, but zero still returns "0k" with its
        // unit.
        if (size <= 0) {
            result = "0k";
        } else if (size > 0 && size < (1024 * 1024)) {
            result = String.format("%.2f", (float) size / 1024f);
        } else {
            result = String.format("%.2f", (float) size / (1024f * 1024f));
        }
        return result;
    }

    public static String formatSizeMb(long size) {
        String result = "";
        if (size <= 0) {
            result = "0k";
        } else {
            // Always in MB, so small sizes round down, for example 512 bytes gives "0.00".
            result = String.format("%.2f", (float) size / (1024f * 1024f));
        }
        return result;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String formatSpeed(long speed){
        String result = "";
        if (speed <= 0){
            result = "0KB/S";
        }else if (speed > 0 && speed < 1024){
            // Bytes and KB are whole numbers; integer division truncates, so 1536 gives "1KB/S".
            // From 1 MiB on one decimal is kept, so 1572864 gives "1.5MB/S".
            result = String.format("%d",(int)speed) + "B/S";
        }else if (speed > 0 && speed < (1024 * 1024)) {
            result = String.format("%d", (int)(speed / 1024)) + "KB/S";
        }else {
            result = String.format("%.1f", (float)speed / (1024f * 1024f)) + "MB/S";
        }
        return result;
    }
}
