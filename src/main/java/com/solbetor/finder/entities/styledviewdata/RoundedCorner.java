package com.solbetor.finder.entities.styledviewdata;

/**
 * Corner radius in dp.
 */
public class RoundedCorner {

    private float radius;

    public float getRadius() {
        return radius;
    }
}
