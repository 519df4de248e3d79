package com.solbetor.finder.entities.slides;

/**
 * An element of a slide. ItemType (Slide.ItemType) selects the concrete class; StyleId names its
 * style among the slide styles.
 */
public class SlideItem {

    private int itemType;
    private String styleId;

    public int getItemType() {
        return itemType;
    }

    public String getStyleId() {
        return styleId;
    }
}
