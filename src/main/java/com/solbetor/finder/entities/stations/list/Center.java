/*
 * Holds the map centre of a station list. Latitude and longitude can be changed after creation,
 * while the zoom level can only be read.
 */
package com.solbetor.finder.entities.stations.list;

import java.io.Serializable;

/**
 * Map centre of a station list: Latitude, Longitude, ZoomLevel.
 */
public class Center implements Serializable {

    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private int zoomLevel;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * With no setter, the zoom level stays at 0 unless filled from outside the class.
     */
    public int getZoomLevel() {
        return zoomLevel;
    }
}
