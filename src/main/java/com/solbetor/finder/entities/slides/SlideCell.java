package com.solbetor.finder.entities.slides;

/**
 * A tappable container: opens app section AppSectionId, or Url when it is set.
 */
public class SlideCell extends SlideLayout {

    private int appSectionId;
    private String url;

    public int getAppSectionId() {
        return appSectionId;
    }

    public String getUrl() {
        return url;
    }
}
