package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a button: the view style plus its Label.
 */
public class StyledButton extends StyledView {

    private StyledLabel label;

    public StyledLabel getLabel() {
        return label;
    }
}
