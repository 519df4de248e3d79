package com.solbetor.finder.entities.styledviewdata;

/**
 * Limits for an uploaded image: MaxWidth, MaxHeight (px) and MaxFileSize (bytes).
 */
public class ImageData {

    private int maxWidth;
    private int maxHeight;
    private int maxFileSize;

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }
}
