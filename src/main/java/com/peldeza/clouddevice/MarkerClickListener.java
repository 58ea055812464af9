/*
 * Opens a tapped marker's photo in an external image viewer, using the MapItem the activity's
 * markerItems map holds for it.
 */
package com.peldeza.clouddevice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

  final PhotoLoadTask task;

  MarkerClickListener(final PhotoLoadTask task) {
    this.task = task;
  }

  @Override
  public final boolean onMarkerClick(final Marker marker) {

    MapItem item = task.activity.markerItems.get(marker);

    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse("file://" + item.getTag()),
        "image/*");

    // A missing viewer app is swallowed, so the tap then does nothing visible.
    try {
      task.activity.startActivity(intent);
    } catch(ActivityNotFoundException e) {}

    // Returning true consumes the tap, so the map skips its default step of centring on the marker
    // and opening its info window.
    return true;
  }

}
