/*
 * Stand-in for the online-audio open SDK's track, read from a catalogue server reply; Parcelable so
 * that it travels in an Intent.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Track extends PlayableModel implements Parcelable {
    private final String trackTitle;
    private final String coverUrlMiddle;
    private final String playUrl32;
    private final String playUrl64;
    private final int playCount;
    private final int favoriteCount;

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public Track(JSONObject json) throws JSONException {
        dataId = json.getLong("id");
        trackTitle = json.getString("title");
        coverUrlMiddle = json.optString("cover_url_middle", null);
        playUrl32 = json.optString("play_url_32", null);
        playUrl64 = json.optString("play_url_64", null);
        playCount = json.optInt("play_count");
        favoriteCount = json.optInt("favorite_count");
    }

    private Track(Parcel in) {
        dataId = in.readLong();
        trackTitle = in.readString();
        coverUrlMiddle = in.readString();
        playUrl32 = in.readString();
        playUrl64 = in.readString();
        playCount = in.readInt();
        favoriteCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(dataId);
        out.writeString(trackTitle);
        out.writeString(coverUrlMiddle);
        out.writeString(playUrl32);
        out.writeString(playUrl64);
        out.writeInt(playCount);
        out.writeInt(favoriteCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
