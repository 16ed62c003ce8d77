package com.solreto.note.recordPen.model;

/**
 * One page of the first-run guide: a title, a description and a picture.
 */
public class GuidePage {
    private final String title;
    private final String description;
    private final int imageRes;

    public GuidePage(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResource() {
        return imageRes;
    }
}
