/*
 * Stand-in for the online-audio open SDK's album page: one page of a /categories/{id}/hot_albums
 * reply with its page number and page count.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {
    private final List<Album> albums = new ArrayList<>();
    private final int currentPage;
    private final int totalPage;

    public AlbumList(JSONObject reply) throws JSONException {
        JSONArray array = reply.getJSONArray("albums");
        for (int i = 0; i < array.length(); i++) {
            albums.add(new Album(array.getJSONObject(i)));
        }
        currentPage = reply.getInt("current_page");
        totalPage = reply.getInt("total_page");
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
