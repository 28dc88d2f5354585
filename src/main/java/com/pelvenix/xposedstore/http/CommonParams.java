/*
 * Base request parameters for every command-based API call. The one-argument constructor fixes the
 * endpoint, attaches a CommonParamsBuilder for the shared device fields and the signature, and
 * passes a single sign key.
 */
package com.pelvenix.xposedstore.http;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class CommonParams extends RequestParams {
    private String cmd;

    /**
     * The cmd field is assigned only after the delegated constructor returns, so it holds the
     * command name given by each subclass, such as "main" or "topic".
     */
    public CommonParams(String cmd) {
        this("http://store.example/api.php", new CommonParamsBuilder(), new String[]{"YOUR_SIGN_KEY"}, null);
        this.cmd = cmd;
    }

    /**
     * Full constructor passed straight to RequestParams, for callers that need a different
     * endpoint, builder or keys.
     */
    public CommonParams(String defaultUri, ParamsBuilder builder, String[] signs, String[] params) {
        super(defaultUri, builder, signs, params);
    }
}
