/*
 * Response for the "main" request, parsed by JsonResponseParser. One response carries a total page
 * count and four lists: topics, hot apps, categories and competitive apps. The lists are only
 * exposed through getters, and callers check the inherited success flag before reading them.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.model.TopicModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MainResponse extends CommonResponse {

    /**
     * totalPage is the count of pages, which callers can compare with the page sent in MainParams.
     */
    private int totalPage;
    private List<TopicModel> topicList;
    private List<AppModel> hotList;
    private List<CategoryModel> categoryList;
    private List<AppModel> competitiveList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    public List<AppModel> getHotList() {
        return hotList;
    }

    public List<CategoryModel> getCategoryList() {
        return categoryList;
    }

    public List<AppModel> getCompetitiveList() {
        return competitiveList;
    }
}
