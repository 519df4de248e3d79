/*
 * Describes one linked web page as read-only values, so the object is only filled from outside,
 * for example by deserialization. HomeGridFragment turns each description whose displayLocation is
 * 6 into its own grid button, titled with getTitle.
 */
package com.solbetor.finder.entities.unsorted;

import com.solbetor.finder.entities.styledviewdata.ImageUrls;

import java.io.Serializable;

/**
 * A web page the app links to. DisplayLocation: 1 more screen, 6 drawer. HttpMethod 1 POSTs a
 * request body.
 */
public class WebViewDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compared as a plain number: HomeGridFragment keeps only entries equal to 6.
     */
    private int displayLocation;
    private String title;
    private String subtitle;
    private String url;
    /**
     * ImageUrls exposes only its normal URL through a getter.
     */
    private ImageUrls iconImageUrls;
    private int httpMethod;
    private boolean openUrlExternally;
    private boolean navigationShouldStack;
    private boolean showTitleBar;

    public int getDisplayLocation() {
        return displayLocation;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public ImageUrls getIconImageUrls() {
        return iconImageUrls;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public boolean isOpenUrlExternally() {
        return openUrlExternally;
    }

    public boolean isNavigationShouldStack() {
        return navigationShouldStack;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }
}
