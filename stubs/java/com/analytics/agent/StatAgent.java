// Stand-in for the page-analytics SDK (a third-party service, not rebuilt): it records page and
// screen events in the log and sends nothing.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class StatAgent {
    private static final String TAG = "StatAgent";

    private StatAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
