package com.solbetor.finder.entities.slides;

/**
 * A tappable container: opens app section AppSectionId, or Url when it is set, or the slide screen
 * SlideScreenId (titled SlideScreenTitle) when it names one.
 */
public class SlideCell extends SlideLayout {

    private int appSectionId;
    private String url;
    private int slideScreenId;
    private String slideScreenTitle;

    public int getAppSectionId() {
        return appSectionId;
    }

    public String getUrl() {
        return url;
    }

    public int getSlideScreenId() {
        return slideScreenId;
    }

    public String getSlideScreenTitle() {
        return slideScreenTitle;
    }
}
