package com.solbetor.finder.entities.filters;

import java.util.ArrayList;

/**
 * Beacons the app reports: proximity UUIDs and major numbers.
 */
public class DetectionFilters {

    private ArrayList<String> uuids;
    private ArrayList<Integer> majors;

    public ArrayList<String> getUuids() {
        return uuids;
    }

    public ArrayList<Integer> getMajors() {
        return majors;
    }
}
