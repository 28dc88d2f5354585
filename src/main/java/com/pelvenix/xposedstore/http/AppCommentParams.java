/*
 * Request parameters for the "appComment" command, carrying a page number and a package name.
 */
package com.pelvenix.xposedstore.http;

public class AppCommentParams extends CommonParams {
    private int page;
    private String pkgName;

    public AppCommentParams() {
        super("appComment");
    }

    public void setPage(int page) {
        this.page = page;
    }


    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
