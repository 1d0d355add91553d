package com.ralsalix.jbsmartcar;

/**
 * One radio category: its id, title, a local icon (imageId) or a remote one (imageUrl).
 */
public class XiMaLaYaClassifyBean {
    private int id;
    private String title;
    private int imageId;
    private String imageUrl;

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

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
