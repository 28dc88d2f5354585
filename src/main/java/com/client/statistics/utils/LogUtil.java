package com.client.statistics.utils;

import android.util.Log;

/** The statistics library's log: writes only while DEBUG is on (ClientStatAgent.setLogDebug). */
public class LogUtil {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
}
