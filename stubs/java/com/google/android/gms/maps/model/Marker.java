// Stand-in for Google Maps' Marker (no registry serves it): a pin on the map, with a tag for the
// caller's object.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
