/*
 * Request parameters for the "category" command, with a page number that starts at zero.
 */
package com.pelvenix.xposedstore.http;

public class CategoryParams extends CommonParams {
    private int page;
    public CategoryParams() {
        super("category");
        this.page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
