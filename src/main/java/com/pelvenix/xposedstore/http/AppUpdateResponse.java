/*
 * Response for the "appUpdate" request, parsed by JsonResponseParser, holding a single new-version
 * model besides the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppNewVersion;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppUpdateResponse extends CommonResponse {

    private AppNewVersion appUpdate;


    public AppNewVersion getAppUpdate() {
        return appUpdate;
    }
}
