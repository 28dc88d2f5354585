/*
 * Response for paged app lists, parsed by JsonResponseParser. It holds the total page count and
 * one page of app models, and the caller reads both after checking the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppResponse extends CommonResponse {

    private int totalPage;

    private List<AppModel> appList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<AppModel> getAppList() {
        return appList;
    }
}
