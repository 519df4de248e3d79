package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a divider line: Color and Thickness (dp).
 */
public class StyledDivider extends StyledView {

    private StateColor color;
    private int thickness;

    public StateColor getColor() {
        return color;
    }

    public int getThickness() {
        return thickness;
    }
}
