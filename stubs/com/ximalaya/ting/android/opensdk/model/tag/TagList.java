/*
 * Stand-in for the online-audio open SDK's tag list: the "tags" of a /categories/{id}/tags reply.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TagList {
    private final List<Tag> tagList = new ArrayList<>();

    public TagList(JSONObject reply) throws JSONException {
        JSONArray array = reply.getJSONArray("tags");
        for (int i = 0; i < array.length(); i++) {
            tagList.add(new Tag(array.getJSONObject(i)));
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
