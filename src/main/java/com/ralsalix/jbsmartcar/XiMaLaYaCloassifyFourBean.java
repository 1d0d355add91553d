/*
 * A plain holder for one track, filled field by field through setters. It has no behaviour of its
 * own, and any field left unset stays 0 or null.
 */
package com.ralsalix.jbsmartcar;

/**
 * One track of an album, with its cover and its 32 and 64 kbps stream addresses.
 */
public class XiMaLaYaCloassifyFourBean {
    private int id;
    private String title;
    private String imageUrl;
    /**
     * The stream addresses are stored exactly as given; nothing here checks or changes them.
     */
    private String play_url_32;
    private String play_url_64;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlay_url_32(String play_url_32) {
        this.play_url_32 = play_url_32;
    }

    public String getPlay_url_64() {
        return play_url_64;
    }

    public void setPlay_url_64(String play_url_64) {
        this.play_url_64 = play_url_64;
    }
}
