/*
 * Holds one user comment on an app: a star rate, a text, a timestamp, a state code, and the app
 * version name and code the comment refers to. It has plain getters and setters with no checks.
 * Because it implements Serializable, every field type must stay serializable for instances to be
 * written out.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class AppCommentModel implements Serializable {

    private int state;

    private float rate;

    private String commentDesc;

    /**
     * 评论时间
     */
    private long time;


    /**
     * The version code and name are set separately, and nothing keeps them in step.
     */
    private int appVersionCode;

    private String appVersionName;

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }

    public long getTime() {
        return time;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getCommentDesc() {
        return commentDesc;
    }

    public int getState() {
        return state;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }
}
