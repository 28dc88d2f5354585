/*
 * Serializable record of a framework zip: version, MD5 and download URL, with getters only.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class FrameModel implements Serializable {
	/**
	 * zipVersion starts at -1, not the int default 0, when no value is filled in.
	 */
	private int zipVersion = -1;
	private String frameMd5;

	private String frameDlUrl;

	public String getFrameDlUrl() {
		return frameDlUrl;
	}

	public String getFrameMd5() {
		return frameMd5;
	}

	public int getZipVersion() {
		return zipVersion;
	}

}
