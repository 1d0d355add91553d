/*
 * Stand-in for the online-audio open SDK's tag (a sub-division of a category).
 */
package com.ximalaya.ting.android.opensdk.model.tag;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag {
    private final String tagName;

    public Tag(JSONObject json) throws JSONException {
        tagName = json.getString("name");
    }

    public String getTagName() {
        return tagName;
    }
}
