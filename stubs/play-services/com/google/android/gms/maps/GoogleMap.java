/*
 * Stand-in for Google Play services (not served here at the version the app calls): the map. It keeps
 * the markers added to it and the camera's target and zoom; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(null, 2);

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Play services' map offers no such marker list.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom == null ? camera.zoom : update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, where Play services animates over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
