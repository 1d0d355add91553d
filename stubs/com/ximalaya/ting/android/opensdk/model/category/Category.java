/*
 * Stand-in for the online-audio open SDK's category, read from a catalogue server reply.
 */
package com.ximalaya.ting.android.opensdk.model.category;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private final long id;
    private final String categoryName;
    private final String coverUrlSmall;

    public Category(JSONObject json) throws JSONException {
        id = json.getLong("id");
        categoryName = json.getString("name");
        coverUrlSmall = json.optString("cover_url_small", null);
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }
}
