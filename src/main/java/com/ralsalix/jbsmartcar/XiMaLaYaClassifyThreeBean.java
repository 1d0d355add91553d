/*
 * A plain holder for one album's fields, filled one by one through setters and read back through
 * getters. It has only the default constructor and no logic, so any field never set stays 0 or
 * null.
 */
package com.ralsalix.jbsmartcar;

/**
 * One hot album of a category and tag.
 */
public class XiMaLaYaClassifyThreeBean {
    private int id;
    private String title;
    private String intro;
    private String imageUrl;
    /**
     * The play count is an int, so counts larger than Integer.MAX_VALUE cannot be stored.
     */
    private int plays_count;
    private String nickname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPlays_count() {
        return plays_count;
    }

    public void setPlays_count(int plays_count) {
        this.plays_count = plays_count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
