// Stand-in for the Xposed side's log helper (not served by any registry): writes the message to android.util.Log.
package de.robv.android.xposed;

import android.util.Log;

public final class XposedBridge {
    private XposedBridge() {
    }

    public static void log(String text) {
        Log.i("XposedBridge", text);
    }
}
