/*
 * Carries the package name, display name, version name and version code of one app on top of
 * BaseEvent; it has setters only, and StatCommentAppEvent extends it with a rating.
 */
package com.pelvenix.xposedstore.statistics;

import com.client.statistics.common.BaseEvent;

/**
 * 用于统计应用(模块)的Event
 * 
 */
public class AppEvent extends BaseEvent {

	/**
	 * Keep this fixed so events serialized earlier stay readable.
	 */
	private static final long serialVersionUID = -4626373410412618921L;

	private String pkgName;

	private String appName;

	private String versionName;

	private int versionCode;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
