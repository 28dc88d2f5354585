/*
 * Serializable pair of a teach text and an image URL, exposed only through getters; both stay null
 * until filled.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class AppTeachModel implements Serializable {

    private String teachText;

    private String teachImgUrl;

    public String getTeachText() {
        return teachText;
    }

    public String getTeachImgUrl() {
        return teachImgUrl;
    }

}
