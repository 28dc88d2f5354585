/*
 * Serializable topic record with an id, name, picture URL and description. Only the id, name and
 * picture URL have getters, and all stay null until filled.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class TopicModel implements Serializable {

    private String topicId;

    private String name;

    private String picUrl;

    private String desc;

    public String getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

}
