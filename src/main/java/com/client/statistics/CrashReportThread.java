/*
 * Records an uncaught error on its own thread. It takes the trace text from the handler, puts the
 * activity name and a short summary before the full trace, wraps that in an "error" event, formats
 * it, saves it locally, and then kills the process.
 */
package com.client.statistics;

import android.os.Looper;
import android.util.Log;

import com.client.statistics.common.ErrorEvent;
import com.client.statistics.format.InfoFormater;

/**
 * @describe 异常信息收集线程对象，用于异常信息的生成，异常信息被收集以后，应该结束进程
 * 
 *           =======================
 */

class CrashReportThread extends Thread {
	// 异常处理对象引用
	private final MyCrashHandler crashHandler;
	// 异常对象引用
	private final Throwable throwable;

	CrashReportThread(MyCrashHandler myCrashHandler, Throwable throwable) {
		crashHandler = myCrashHandler;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		super.run();
		// 预处理准备
		Looper.prepare();
		// 获取异常堆栈信息
		String crashInfo = crashHandler.getErrorInfo(throwable);
		// 取其中一部分简化显示
		String[] exceptionArray = crashInfo.split("\n\t");
		// The first three parts split on newline-tab, or as many as a shorter trace has.
		String summarycrashInfo = "";
		// For "A\n\tB\n\tC\n\tD" the summary becomes "A\n\tB\n\tC\n\t".
		for (int i = 0; i < exceptionArray.length && i < 3; i++) {
			summarycrashInfo += exceptionArray[i] + "\n\t";
		}
		// The summary is followed by the full trace, so the first lines appear twice in the saved
		// message.
		String errormsg = MyCrashHandler.getActivityName(crashHandler.context)
				+ ":" + summarycrashInfo + crashInfo;
		Log.d("Statistics:MyCrashHandler", crashInfo);
		// 生成异常信息
		ErrorEvent errorEvent = new ErrorEvent();
		errorEvent.setEventName("error");
		errorEvent.setErrorMsg(errormsg);
		String data = InfoFormater
				.onFormatRequest(crashHandler.context, errorEvent);
		// 存取异常数据到本地
		DataStorage.saveData(crashHandler.context, data);
		// 终止进程
		android.os.Process.killProcess(android.os.Process.myPid());
		// 开启消息循环
		Looper.loop();
	}
}
