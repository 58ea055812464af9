/*
 * Adds one marker per MapItem to the Google map held by this map fragment, using the item's
 * position, title and bitmap image as the marker icon.
 */
package com.peldeza.clouddevice;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class PhotoMapFragement extends MapFragment {
    public final Marker addMarker(final MapItem item) {
        MarkerOptions markerOptions;
        GoogleMap map = getMap();
        markerOptions = new MarkerOptions().position(item.getPosition()).title(item.getTitle())
                        .icon(BitmapDescriptorFactory.fromBitmap(item.image));

        // The Marker is returned so the caller keeps a handle for later changes or removal.
        return map.addMarker(markerOptions);
    }
}
