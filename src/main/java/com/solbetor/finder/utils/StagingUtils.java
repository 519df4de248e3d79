package com.solbetor.finder.utils;

import com.solbetor.finder.application.GBApplication;

public abstract class StagingUtils {

    /**
     * The server address relative image paths are loaded from.
     */
    public static String getURL() {
        return GBApplication.getInstance().getAppSettings().getWebUrl();
    }
}
