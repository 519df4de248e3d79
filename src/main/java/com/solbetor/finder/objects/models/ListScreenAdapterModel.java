package com.solbetor.finder.objects.models;

import android.location.Location;

/**
 * What every station row of one list shares: the default brand and the device location the
 * distances are measured from.
 */
public class ListScreenAdapterModel {

    private final int defaultBrand;
    private final Location location;

    public ListScreenAdapterModel(int defaultBrand, Location location) {
        this.defaultBrand = defaultBrand;
        this.location = location;
    }

    public int getDefaultBrand() {
        return defaultBrand;
    }

    public Location getLocation() {
        return location;
    }
}
