package com.solbetor.finder.entities.rewards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of fields with a footer text: Fields, Footer.
 */
public class Row implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Field> fields;
    private String footer;

    public List<Field> getFields() {
        return fields;
    }

    public String getFooter() {
        return footer;
    }
}
