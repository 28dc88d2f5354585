/*
 * Response parsed by JsonResponseParser, holding a list of app models under updateList beside the
 * inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ModulUpdateResponse extends CommonResponse {

    private List<AppModel> updateList;

    public List<AppModel> getUpdateList() {
        return updateList;
    }
}
