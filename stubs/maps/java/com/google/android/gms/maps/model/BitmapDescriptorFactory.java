/*
 * Stand-in for the Google Maps library (play-services-maps), written for this project: the served
 * library no longer has MapFragment.getMap(), which the app calls, and a real map needs Google's
 * servers. It holds only the classes and members the app uses, keeps what the app puts on the map
 * and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Unlike the library, this works before maps are initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
