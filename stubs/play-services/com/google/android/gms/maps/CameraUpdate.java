/*
 * Stand-in for Google Play services (not served here at the version the app calls): a move of the
 * camera to a target, with a new zoom or the one it has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
