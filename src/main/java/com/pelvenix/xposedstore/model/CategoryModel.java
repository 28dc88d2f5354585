/*
 * Serializable category record with an id, name, picture URL and description text. Only the first
 * three have getters.
 */
package com.pelvenix.xposedstore.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {

    private String categId;

    private String name;

    private String picUrl;

    //分类的介绍文字
    private String desc;

    public String getCategId() {
        return categId;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

}
