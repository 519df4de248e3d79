package com.solbetor.finder.entities.slides;

/**
 * An image loaded from ImageUrl.
 */
public class SlideImage extends SlideItem {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
