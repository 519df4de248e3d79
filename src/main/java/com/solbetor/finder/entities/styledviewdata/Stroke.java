package com.solbetor.finder.entities.styledviewdata;

/**
 * A border: width in dp for the normal and pressed state, and its colour.
 */
public class Stroke {

    private int normalWidth;
    private int pressedWidth;
    private StateColor color;

    public int getNormalWidth() {
        return normalWidth;
    }

    public int getPressedWidth() {
        return pressedWidth;
    }

    public StateColor getColor() {
        return color;
    }
}
