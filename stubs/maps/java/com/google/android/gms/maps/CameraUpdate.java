/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either a camera position or bounds with a padding, as CameraUpdateFactory made it. */
public final class CameraUpdate {
    /**
     * The library's CameraUpdate is opaque; these fields and their getters exist only here, so a
     * run can read back what the app asked for.
     */
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The position, or null for a bounds update. */
    public final CameraPosition getCameraPosition() {
        return position;
    }

    /** The bounds, or null for a position update. */
    public final LatLngBounds getBounds() {
        return bounds;
    }

    public final int getPadding() {
        return padding;
    }
}
