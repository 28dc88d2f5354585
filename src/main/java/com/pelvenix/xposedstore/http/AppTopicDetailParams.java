/*
 * Paged app list request parameters that also carry a topic id, with the command name given by the
 * caller.
 */
package com.pelvenix.xposedstore.http;

public class AppTopicDetailParams extends AppParams {

    private String topicId;

    public AppTopicDetailParams(String cmd) {
        super(cmd);
    }


    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
