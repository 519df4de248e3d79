package com.solbetor.finder.entities.styledviewdata;

import java.io.Serializable;

/**
 * Image URLs for the normal and pressed states.
 */
public class ImageUrls implements Serializable {

    private static final long serialVersionUID = 1L;

    private String normal;
    private String pressed;

    public String getNormal() {
        return normal;
    }
}
