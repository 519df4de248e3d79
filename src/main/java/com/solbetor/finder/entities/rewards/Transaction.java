package com.solbetor.finder.entities.rewards;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A loyalty history entry: Title, and the Rows its history screen shows.
 */
public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<Row> rows;

    public String getTitle() {
        return title;
    }

    public ArrayList<Row> getRows() {
        return rows;
    }
}
