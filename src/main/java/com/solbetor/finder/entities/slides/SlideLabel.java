/*
 * Slide item carrying one text string, read through getText.
 */
package com.solbetor.finder.entities.slides;

/**
 * A text.
 */
public class SlideLabel extends SlideItem {

    private String text;

    public String getText() {
        return text;
    }
}
