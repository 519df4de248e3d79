// Stand-in for Google Maps' CameraPosition (no registry serves it): the map's centre and zoom.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final double latitude;
    public final double longitude;
    public final float zoom;

    public CameraPosition(double latitude, double longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }
}
