/*
 * Stand-in for Google Play services (not served here at the version the app calls): a marker on the
 * map; removing it takes it off the map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setPosition(LatLng position) {
        // Markers sharing one MarkerOptions move together here, unlike Play services.
        options.position = position;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        map.remove(this);
    }
}
