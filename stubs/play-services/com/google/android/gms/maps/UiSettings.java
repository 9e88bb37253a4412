/*
 * Stand-in for Google Play services (not served here at the version the app calls): the map's own
 * controls.
 */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Off here, though Play services defaults to on.
     */
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
