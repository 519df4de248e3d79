package com.solbetor.finder.entities.slides;

import java.util.List;

/**
 * A container of slide items laid out in a row (Orientation 0) or a column (Orientation 1).
 */
public class SlideLayout extends SlideItem {

    private int orientation;
    private List<SlideItem> items;

    public int getOrientation() {
        return orientation;
    }

    public List<SlideItem> getItems() {
        return items;
    }
}
