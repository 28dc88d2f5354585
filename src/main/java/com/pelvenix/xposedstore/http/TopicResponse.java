/*
 * Response for the "topic" request, parsed by JsonResponseParser. It holds the total page count
 * and one page of topic models beside the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.TopicModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class TopicResponse extends CommonResponse {

    private int totalPage;
    private List<TopicModel> topicList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }
}
