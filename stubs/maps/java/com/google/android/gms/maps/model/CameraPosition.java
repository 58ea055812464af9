/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Has no bearing or tilt, and takes a null target, which the library rejects.
     */
    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
