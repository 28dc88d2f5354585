/*
 * Request parameters for the "appUpdate" command, carrying the version code it is asked about.
 */
package com.pelvenix.xposedstore.http;

public class AppUpdateParams extends CommonParams {
    private int versionCode;
    public AppUpdateParams() {
        super("appUpdate");
    }


    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
