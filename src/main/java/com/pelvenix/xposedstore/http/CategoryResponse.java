/*
 * Response for the "category" request, parsed by JsonResponseParser. It carries one page of
 * category models and the total page count, beside the inherited success flag.
 */
package com.pelvenix.xposedstore.http;

import com.pelvenix.xposedstore.model.CategoryModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CategoryResponse extends CommonResponse {

    private List<CategoryModel> categoryList;

    public int getTotalPage() {
        return totalPage;
    }

    private int totalPage;
    public List<CategoryModel> getCategoryList() {
        return categoryList;
    }
}
