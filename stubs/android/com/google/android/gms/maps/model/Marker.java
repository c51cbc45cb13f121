/*
 * Stand-in for Google Maps' Marker: a marker added to the map, at its position.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
