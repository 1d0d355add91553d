/*
 * Stand-in for the online-audio open SDK's album, read from a catalogue server reply.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {
    private final long id;
    private final String albumTitle;
    private final String coverUrlMiddle;
    private final long playCount;
    private final long includeTrackCount;

    public Album(JSONObject json) throws JSONException {
        id = json.getLong("id");
        albumTitle = json.getString("title");
        coverUrlMiddle = json.optString("cover_url_middle", null);
        playCount = json.optLong("plays_count");
        includeTrackCount = json.optLong("include_track_count");
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }
}
