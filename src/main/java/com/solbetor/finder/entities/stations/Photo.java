package com.solbetor.finder.entities.stations;

import java.io.Serializable;

/**
 * A station photo: Url, and IsMain for the one shown in the station header.
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private boolean isMain;

    public Photo(String url, boolean isMain) {
        this.url = url;
        this.isMain = isMain;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMain() {
        return isMain;
    }
}
