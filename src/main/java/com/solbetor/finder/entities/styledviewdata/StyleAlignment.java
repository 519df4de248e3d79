package com.solbetor.finder.entities.styledviewdata;

/**
 * Horizontal (0 left, 1 centre, 2 right) and vertical (0 top, 1 centre, 2 bottom) alignment;
 * -1 means unset.
 */
public class StyleAlignment {

    private int horizontal = -1;
    private int vertical = -1;

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
