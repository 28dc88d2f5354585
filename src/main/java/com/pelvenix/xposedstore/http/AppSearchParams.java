/*
 * Paged app list request parameters that also carry a search keyword, with the command name given
 * by the caller.
 */
package com.pelvenix.xposedstore.http;

public class AppSearchParams extends AppParams {

    private String keyword;

    public AppSearchParams(String cmd) {
        super(cmd);
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
