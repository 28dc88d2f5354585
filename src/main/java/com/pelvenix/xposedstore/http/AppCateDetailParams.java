/*
 * Request parameters for a paged app list narrowed by a category id, with the command name given
 * by the caller.
 */
package com.pelvenix.xposedstore.http;

public class AppCateDetailParams extends AppParams {
    private String categId;

    public AppCateDetailParams(String cmd) {
        super(cmd);
    }


    public void setCategId(String categId) {
        this.categId = categId;
    }
}
