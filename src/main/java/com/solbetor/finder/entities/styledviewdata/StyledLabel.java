package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a text: Text, Font (font file name or URL), FontSize (dp) and TextColor.
 * Translated strings are stored as labels too.
 */
public class StyledLabel extends StyledView {

    private String text;
    private String font;
    private float fontSize;
    private StateColor textColor;

    public String getText() {
        return text;
    }

    public String getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public StateColor getTextColor() {
        return textColor;
    }
}
