/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Needs no map initialization here; the library's factory throws until it is initialized.
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
