/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps;

import android.app.Fragment;

/** A framework fragment whose map keeps the markers, the last camera update and the listeners. */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /**
     * Never null here; the library's getMap could return null.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
