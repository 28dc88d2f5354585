/*
 * Read-only, serializable record of an available new version: name and code, download URL, notes,
 * size and whether the update is forced. There are no setters, so the fields keep their defaults
 * (null, 0, false) unless filled from outside.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class AppNewVersion implements Serializable {

    private String newVersionName;

    private int newVersionCode;

    private String dlUrl;

    private String desc;

    private long size;

    private boolean isForceUpdate;

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getDlUrl() {
        return dlUrl;
    }


    public String getDesc() {
        return desc;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }


    public long getSize() {
        return size;
    }

}
