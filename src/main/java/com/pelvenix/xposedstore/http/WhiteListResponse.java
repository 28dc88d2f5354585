/*
 * Response for the "whiteList" request, parsed by JsonResponseParser, holding a list of strings
 * beside the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class WhiteListResponse extends CommonResponse {

    private List<String> whiteList;

    public List<String> getWhiteList() {
        return whiteList;
    }
}
