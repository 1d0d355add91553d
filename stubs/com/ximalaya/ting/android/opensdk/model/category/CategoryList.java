/*
 * Stand-in for the online-audio open SDK's category list: the "categories" of a /categories reply.
 */
package com.ximalaya.ting.android.opensdk.model.category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {
    private final List<Category> categories = new ArrayList<>();

    public CategoryList(JSONObject reply) throws JSONException {
        JSONArray array = reply.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            categories.add(new Category(array.getJSONObject(i)));
        }
    }

    public List<Category> getCategories() {
        return categories;
    }
}
