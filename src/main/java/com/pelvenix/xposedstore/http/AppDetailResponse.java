/*
 * Response for the app detail command, parsed by JsonResponseParser, holding one detail model
 * besides the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppDetailModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppDetailResponse extends CommonResponse {

    private AppDetailModel appDetail;

    public AppDetailModel getAppDetail() {
        return appDetail;
    }
}
