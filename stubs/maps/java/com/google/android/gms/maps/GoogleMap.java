/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Records what the app does to the map; a run reads it back and taps markers through it. */
public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate cameraUpdate;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
    }

    /**
     * Only stores the update; unlike the library, the camera never moves, so nothing reads it but
     * getCameraUpdate.
     */
    public final void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        // getMarkers, getCameraUpdate, clickMarker and clickInfoWindow exist only in this stub;
        // the library's GoogleMap has none of them.
        return new ArrayList<Marker>(markers);
    }

    /** The last update passed to animateCamera, or null. */
    public final CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    /** Taps a marker as a user would; false when no marker listener is set. */
    public final boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Taps a marker's info window; false when no info window listener is set. */
    public final boolean clickInfoWindow(Marker marker) {
        if (infoWindowClickListener == null) {
            return false;
        }
        infoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }
}
