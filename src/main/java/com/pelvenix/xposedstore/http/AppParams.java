/*
 * Base for paged app list requests: the caller picks the command, and the page starts at zero
 * until setPage changes it.
 */
package com.pelvenix.xposedstore.http;

public class AppParams extends CommonParams {
    private int page;

    public AppParams(String cmd) {
        super(cmd);
        this.page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
