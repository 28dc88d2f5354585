/*
 * Response for the comment list, parsed from JSON by JsonResponseParser. It adds a total page
 * count and a list of comment models to the success flag inherited from CommonResponse.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppCommentModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppCommentResponse extends CommonResponse {

    private int totalPage;

    private List<AppCommentModel> appCommentList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<AppCommentModel> getAppCommentList() {
        return appCommentList;
    }
}
