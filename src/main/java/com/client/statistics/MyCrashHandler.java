package com.client.statistics;

import android.app.ActivityManager;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Installed as the default handler by ClientStatAgent.onError: an uncaught exception is stored as
 * an "error" event by a CrashReportThread, which then ends the process.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final MyCrashHandler INSTANCE = new MyCrashHandler();

	Context context;

	public static MyCrashHandler getInstance() {
		return INSTANCE;
	}

	/** Class name of the activity on top of this app's task, or "" when none is known. */
	static String getActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	public void init(Context context) {
		this.context = context;
	}

	String getErrorInfo(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		new CrashReportThread(this, throwable).start();
	}
}
