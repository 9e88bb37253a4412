/*
 * Stand-in for Google Play services (not served here at the version the app calls): the fragment that
 * holds the map. Its view is a plain placeholder; the map keeps its markers and camera.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /**
     * Never null here, unlike Play services when the map is unavailable.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(232, 228, 216));
        return view;
    }
}
