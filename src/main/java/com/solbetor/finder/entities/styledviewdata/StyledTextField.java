package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a text field: Label (text style) and MaxLength (0 = no limit).
 */
public class StyledTextField extends StyledView {

    private StyledLabel label;
    private int maxLength;

    public StyledLabel getLabel() {
        return label;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
