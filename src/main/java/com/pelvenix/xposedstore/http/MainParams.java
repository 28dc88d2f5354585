/*
 * Request parameters for the "main" command, with a page number that starts at zero.
 */
package com.pelvenix.xposedstore.http;

public class MainParams extends CommonParams {
    private int page;

    public MainParams() {
        super("main");
        this.page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
