/*
 * Holds the paging numbers of a station list. Only the record total can be changed after creation;
 * page number and size can only be read.
 */
package com.solbetor.finder.entities.stations.list;

import java.io.Serializable;

/**
 * Paging of a station list: PageNumber (from 1), PageSize, MaxRecords.
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNumber;
    private int pageSize;
    private int maxRecords;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * This is the only mutable paging value, so the total can be corrected while the page stays
     * the same.
     */
    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }
}
