/*
 * Holds the metadata of one audio track (title, artist, album, duration in milliseconds, file path
 * and album id) in plain fields with getters and setters. Two static helpers work without an
 * instance: one turns an album id into a media-store album-art content URI, and the other formats
 * a millisecond duration as minutes and seconds.
 */
package com.ralsalix.jbsmartcar.bean;

import android.content.ContentUris;
import android.net.Uri;

/**
 * @Description：mp3音乐文件
 */

public class MusicBean {

    private String musicName;  //歌名
    private String musicArtist; //歌手
    private String musicAlbum; //专辑
    private long musicDuration; //时长
    private String filePath; //文件路径
    /**
     * Passed to getAlbumArtUri to build the URI of the album cover.
     */
    private long musicAlbum_id;  //专辑封面id

    public MusicBean() {
    }

    public long getMusicAlbum_id() {
        return musicAlbum_id;
    }

    public void setMusicAlbum_id(long musicAlbum_id) {
        this.musicAlbum_id = musicAlbum_id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    /**
     * description：获取专辑封面uri
     */
    public static Uri getAlbumArtUri(long musicAlbum_id) {
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        // The id becomes the last path segment, so id 7 is appended after albumart as its final
        // segment.
        return ContentUris.withAppendedId(sArtworkUri, musicAlbum_id);
    }

    /**
     * description：时长单位转换
     */
    public static String showTime(long time) {

        // Integer division drops the leftover milliseconds, so 125900 ms gives 125 s, which is 2
        // min and 5 s and prints as "02:05".
        int timeI = (int) (time / 1000); // 总秒数
        String minute = (timeI / 60) + "";
        String second = (timeI % 60) + "";
        // %02d pads to two digits but never cuts, and minutes are not wrapped into hours, so 6000
        // s prints as "100:00".
        return String.format("%02d:%02d", Integer.valueOf(minute), Integer.valueOf(second));
    }

}
