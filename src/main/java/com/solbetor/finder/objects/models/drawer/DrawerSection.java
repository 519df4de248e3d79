/*
 * Keeps a row's icon resource id and style id fixed from construction, while the title, subtitle
 * and image url can be replaced later through setters.
 */
package com.solbetor.finder.objects.models.drawer;

/**
 * The defaults of one drawer row: its icon resource, style id, title, subtitle and web icon url.
 */
public class DrawerSection {

    private final int imageId;
    private final String styleId;
    private String title;
    private String subtitle;
    /**
     * Starts as an empty string rather than null, so getImageUrl returns a non-null value unless
     * setImageUrl(null) is called.
     */
    private String imageUrl = "";

    public DrawerSection(int imageId, String styleId, String title, String subtitle) {
        this.imageId = imageId;
        this.styleId = styleId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getImageId() {
        return imageId;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
