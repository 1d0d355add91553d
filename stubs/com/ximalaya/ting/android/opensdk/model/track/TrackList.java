/*
 * Stand-in for the online-audio open SDK's track page: one page of an /albums/{id}/tracks reply
 * with its page number and page count.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TrackList {
    private final List<Track> tracks = new ArrayList<>();
    private final int currentPage;
    private final int totalPage;

    public TrackList(JSONObject reply) throws JSONException {
        JSONArray array = reply.getJSONObject("album").getJSONArray("tracks");
        for (int i = 0; i < array.length(); i++) {
            tracks.add(new Track(array.getJSONObject(i)));
        }
        currentPage = reply.getInt("current_page");
        totalPage = reply.getInt("total_page");
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
