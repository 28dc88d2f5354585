/*
 * Request parameters for the "appDetail" command, keyed by a package name.
 */
package com.pelvenix.xposedstore.http;

public class AppDetailParams extends CommonParams {
    private String pkgName;

    public AppDetailParams() {
        super("appDetail");
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
