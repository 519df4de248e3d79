package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a table/list cell: Label, the style of its text.
 */
public class StyledTableCell extends StyledView {

    private StyledLabel label;

    public StyledLabel getLabel() {
        return label;
    }
}
