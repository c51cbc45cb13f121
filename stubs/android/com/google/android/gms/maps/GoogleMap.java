/*
 * Stand-in for Google Maps' GoogleMap: it draws nothing; it keeps the markers added and the camera
 * position (getCameraPosition) that the camera updates leave.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(null, 2f);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        // Takes effect at once, where the library's animation moves the camera over time.
        camera = update.apply(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
