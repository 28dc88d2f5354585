/*
 * Base of every JSON response, holding the success flag that callers check before reading data,
 * plus a message field that has no getter.
 */
package com.pelvenix.xposedstore.http;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CommonResponse {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }
}
