/*
 * Request parameters for the "teachApp" command, keyed by a package name.
 */
package com.pelvenix.xposedstore.http;

public class AppTeachParams extends CommonParams {
    private String pkgName;

    public AppTeachParams() {
        super("teachApp");
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
