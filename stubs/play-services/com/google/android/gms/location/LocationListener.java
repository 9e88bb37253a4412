/*
 * Stand-in for Google Play services (not served here at the version the app calls): receives location
 * fixes from FusedLocationProviderApi.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
