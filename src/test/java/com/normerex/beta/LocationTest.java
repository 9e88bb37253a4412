/*
 * Checks how the map follows GPS fixes. The first fix adds one marker and zooms to 13. A later fix
 * moves that same marker and pans the camera instead of adding a marker, and getCurrentLocation
 * returns the latest fix.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationTest extends AppTest {
    @Test
    public void firstFixZoomsToThirteenLaterFixesPan() {
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        locate(45.0, -93.0);
        assertEquals(1, map.getMarkers().size());
        Marker current = map.getMarkers().get(0);
        assertEquals(45.0, current.getPosition().latitude, 0);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        locate(45.5, -93.5);
        assertEquals(1, map.getMarkers().size());
        // This reads the marker object kept from the first fix, which proves it was moved rather
        // than replaced.
        assertEquals(45.5, current.getPosition().latitude, 0);
        assertEquals(-93.5, map.getCameraPosition().target.longitude, 0);
        assertEquals(45.5, activity.getCurrentLocation().getLatitude(), 0);
    }
}
