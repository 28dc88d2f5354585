/*
 * Statistics event, built on BaseEvent, that records a framework update: user id, store version
 * name and code, and the framework zip version before and after the update. All fields are set and
 * read through plain accessors.
 */
package com.pelvenix.xposedstore.statistics;

import com.client.statistics.common.BaseEvent;

/**
 * 用于统计XposedInstaller框架更新的Event
 * 
 */
public class StatFrameEvent extends BaseEvent {

	private static final long serialVersionUID = 1267239972955894392L;

	/**
	 * 用户id
	 */
	private String uid;

	private String xposedStoreVn;

	private int xposedStoreVc;

	/**
	 * Both zip versions start at -1, the same default as FrameModel.zipVersion, so a side that is
	 * never set still reads -1 when the event is sent.
	 */
	private int frameOldZipVersion=-1;

	private int frameNewZipVersion=-1;

	public int getFrameNewZipVersion() {
		return frameNewZipVersion;
	}

	public int getFrameOldZipVersion() {
		return frameOldZipVersion;
	}

	public String getUid() {
		return uid;
	}

	public int getXposedStoreVc() {
		return xposedStoreVc;
	}

	public String getXposedStoreVn() {
		return xposedStoreVn;
	}

	public void setFrameNewZipVersion(int frameNewZipVersion) {
		this.frameNewZipVersion = frameNewZipVersion;
	}

	public void setFrameOldZipVersion(int frameOldZipVersion) {
		this.frameOldZipVersion = frameOldZipVersion;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setXposedStoreVc(int xposedStoreVc) {
		this.xposedStoreVc = xposedStoreVc;
	}

	public void setXposedStoreVn(String xposedStoreVn) {
		this.xposedStoreVn = xposedStoreVn;
	}

}
