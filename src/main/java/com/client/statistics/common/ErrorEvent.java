package com.client.statistics.common;

/** A crash: the activity on top and the stack trace (CrashReportThread). */
public class ErrorEvent extends BaseEvent {
	private static final long serialVersionUID = 1L;

	private String errorMsg;

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
