/*
 * Extends the app listing model with detail-page data: screenshot URLs, a teach flag, update time,
 * average rate and comment count. Only averageRate and state have setters, so the other fields
 * keep their defaults unless filled from outside.
 */
package com.pelvenix.xposedstore.model;

import java.util.ArrayList;

public class AppDetailModel extends AppModel {

    //app截图
    private ArrayList<String> picUrls;

    private boolean teachUrl;


    private String updateTime;

    /**
     * state starts at -1 rather than the int default 0, and keeps that value until setState is
     * called.
     */
    private int state = -1;

    private float averageRate;

    /**
     * The comment count is kept as text, not a number.
     */
    private String commentNum;

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setAverageRate(float averageRate) {
        this.averageRate = averageRate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isTeachUrl() {
        return teachUrl;
    }

    public float getAverageRate() {
        return averageRate;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public int getState() {
        return state;
    }
}
