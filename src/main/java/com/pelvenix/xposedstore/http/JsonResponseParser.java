/*
 * Response parser named by the @HttpResponse annotations on the response classes, which turns the
 * body string into the response class through the shared JsonParser instance.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.util.JsonParser;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {

    /**
     * Left empty, so no response is rejected before parsing.
     */
    @Override
    public void checkResponse(UriRequest request) {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result)
            throws Throwable {
        // Only resultClass is handed on and resultType is ignored, so parsing targets the raw
        // class.
        return JsonParser.getInstance().fromJson(result, resultClass);

    }
}
