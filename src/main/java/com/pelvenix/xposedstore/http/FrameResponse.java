/*
 * Response for the "frame" request, parsed by JsonResponseParser, holding one frame model besides
 * the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.FrameModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class FrameResponse extends CommonResponse {

    private FrameModel frame;

    public FrameModel getFrame() {
        return frame;
    }
}
