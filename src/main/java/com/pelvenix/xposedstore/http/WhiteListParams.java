/*
 * Request parameters for the "whiteList" command, which add nothing beyond the shared fields.
 */
package com.pelvenix.xposedstore.http;

public class WhiteListParams extends CommonParams {
    public WhiteListParams() {
        super("whiteList");
    }
}
