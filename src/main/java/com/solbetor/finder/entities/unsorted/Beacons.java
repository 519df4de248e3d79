/*
 * Wraps the detection filters of a beacon setting, with no setter.
 */
package com.solbetor.finder.entities.unsorted;

import com.solbetor.finder.entities.filters.DetectionFilters;

public class Beacons {

    private DetectionFilters detectionFilters;

    public DetectionFilters getDetectionFilters() {
        return detectionFilters;
    }
}
