/*
 * Response for the "teachApp" request, parsed by JsonResponseParser, holding a list of teaching
 * models next to the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppTeachModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppTeachResponse extends CommonResponse {

    private List<AppTeachModel> teachList;


    public List<AppTeachModel> getTeachList() {
        return teachList;
    }
}
