// Stand-in for Google Maps' MarkerOptions (no registry serves it): where a pin goes.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
