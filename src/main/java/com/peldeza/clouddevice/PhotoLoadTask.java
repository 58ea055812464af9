/*
 * Finds JPEG files in one folder, reads each file's EXIF GPS position and time, decodes a small
 * thumbnail and places a map marker for it. loadPhotos runs on the background thread and passes
 * each finished MapItem to publishProgress. onProgressUpdate then adds the marker, records it in
 * the activity's markerItems map and pans the camera to it. When the scan ends, onPostExecute fits
 * the camera to every recorded marker and installs the click listeners, which look clicked markers
 * up in that same map.
 */
package com.peldeza.clouddevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class PhotoLoadTask extends AsyncTask<String, MapItem, Long> {

  private Geocoder geocoder;

  /**
   * These running bounds hold the whole-degree coordinates seen so far; the MAX and MIN start
   * values let the first photo set both ends at once.
   */
  private int minLat = Integer.MAX_VALUE;
  private int maxLat = Integer.MIN_VALUE;
  private int minLng = Integer.MAX_VALUE;
  private int maxLng = Integer.MIN_VALUE;

  private double defaultZoom;

  /**
   * True until the first thumbnail decodes; only that photo waits one second before it is
   * published, unless cancelDelay cleared the flag first.
   */
  private boolean firstPhoto;

  final WeathermapActivity activity;

  PhotoLoadTask(final WeathermapActivity activity) {
    this.activity = activity;
    defaultZoom = 10.0;
    geocoder = new Geocoder(activity.getApplicationContext(),
        Locale.getDefault());
    firstPhoto = true;
  }

  public final void cancelDelay() {
    firstPhoto = false;
  }

  @Override
  protected final void onPreExecute() {
    WeathermapActivity.showProgress(activity, true);
    activity.clearMarkers();
    super.onPreExecute();
  }

  @Override
  protected final Long doInBackground(final String... root) {
    return loadPhotos(root);
  }

  @Override
  protected final void onProgressUpdate(final MapItem... values) {
    // this method called in UI thread
    Marker marker = activity.mapFragment.addMarker(values[0]);
    // Keying by Marker lets both click listeners map a clicked marker back to its item and file
    // path; onPostExecute builds its bounds from these entries too.
    activity.markerItems.put(marker, values[0]);

    // Each new marker pulls the camera to it at zoom 10, so the view follows the scan until
    // onPostExecute fits all markers.
    CameraPosition pos = new CameraPosition.Builder()
        .target(values[0].getPosition()).zoom(10.0F)
        .build();
    CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
    activity.mapFragment.getMap().animateCamera(update);
    super.onProgressUpdate(values);
  }

  @Override
  protected final void onPostExecute(final Long result) {
    // this method called in UI thread
    Iterator<Map.Entry<Marker, MapItem>> iter = activity.markerItems
        .entrySet().iterator();
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    // LatLngBounds.Builder.build throws when no point was included, so with no markers only the
    // progress indicator is hidden.
    if (activity.markerItems.size() > 0) {

      while (iter.hasNext()) {
        Map.Entry<Marker, MapItem> entry = iter.next();

        builder.include(entry.getValue().getPosition());
      }

      LatLngBounds bounds = builder.build();

      // The 10 is the padding in pixels kept around the bounds.
      activity.mapFragment.getMap().animateCamera(
          CameraUpdateFactory.newLatLngBounds(bounds, 10));

      activity.mapFragment.getMap().setOnInfoWindowClickListener(
          new InfoWindowClickListener(this));

      activity.mapFragment.getMap().setOnMarkerClickListener(
          new MarkerClickListener(this));

      WeathermapActivity.showProgress(activity, false);
      super.onPostExecute(result);
      return;
    }

    WeathermapActivity.showProgress(activity, false);
  }

  private Long loadPhotos(final String... root) {
    // Only root[0] is scanned; the listing order is whatever listFiles returns.
    File[] list = new File(root[0])
        .listFiles(new JpegFilenameFilter(this));
    ExifInterface exif;
    String latValue;
    String lngValue;
    LatLng locationLatLng;
    Date dateTime;
    int lat;
    int lng;

    // folder missing or unreadable
    if (list == null) {
      return null;
    }

    for (int i = 0; i < list.length; ++i) {
      // Each file has its own try, so an IOException while reading one file's EXIF skips that file
      // and the loop goes on.
      try {
        exif = new ExifInterface(list[i].getPath());
        latValue = exif
            .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        lngValue = exif
            .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        dateTime = parseExifDate(exif);

        // if there is no GPS information, skip this item
        if ((latValue == null) || (lngValue == null)) {
          continue;
        }

        // this method is called in background thread

        // The values carry no sign; the hemisphere is in the S/W reference tags.
        locationLatLng = new LatLng(activity.parseCoordinate(
            latValue).floatValue() * ("S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) ? -1 : 1),
            activity.parseCoordinate(lngValue).floatValue()
                * ("W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)) ? -1 : 1));

        // The cast truncates toward zero: 47.8 gives 47 and -33.9 gives -33.
        lat = (int) locationLatLng.latitude;
        lng = (int) locationLatLng.longitude;
        maxLat = (lat > maxLat) ? lat : maxLat;
        minLat = (lat < minLat) ? lat : minLat;
        maxLng = (lng > maxLng) ? lng : maxLng;
        minLng = (lng < minLng) ? lng : minLng;

        // With no parsable EXIF time, the file's modification time is used instead.
        if (dateTime == null) {
          dateTime = new Date(list[i].lastModified());
        }

        Bitmap originBitmap;
        // The counter allows two decode attempts; after two null results the loop ends with a
        // second 500 ms wait and the file yields no marker.
        int attempts = 0;

        // A null decode waits 500 ms and tries the same file once more; a file that still does
        // not decode is skipped.
        do {
          // retrieve scaled image
          originBitmap = decodeScaledBitmap(list[i].getPath());

          if (originBitmap != null) {

            MapItem item = new MapItem(locationLatLng,
                list[i].getName(), dateTime, "Convention",
                originBitmap, list[i].getPath());

            if (firstPhoto) {
              firstPhoto = false;

              try {
                Thread.sleep(1000);
              } catch (InterruptedException e)
              {}
            }

            // notify to main thread to place markers and
            // animate camera
            publishProgress(item);
            break;
          } else { // if 1st read is failed, signal to retry

            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
            }
          }
        } while (++attempts < 2);

      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Returns the EXIF DateTime tag parsed with the pattern yyyy:MM:dd HH:mm:ss in the default time
   * zone, or null when the tag is absent or does not parse.
   */
  private static Date parseExifDate(final ExifInterface exif) {
    SimpleDateFormat dateFormat;
    Date dateTime;
    ParsePosition pos;
    String dateStr;

    dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    dateTime = null;

    dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);

    if (dateStr != null) {
      pos = new ParsePosition(0);
      try {
        // This ParsePosition overload returns null on failure instead of throwing, and it ignores
        // any text after a successful match.
        Date exifDate = dateFormat.parse(dateStr, pos);

        if (exifDate != null) {
          dateTime = exifDate;
        }
      } catch (IllegalArgumentException e) {}
    }

    return dateTime;
  }

  /**
   * Decodes the photo in two passes: the first reads only its size, the second reads the pixels
   * with a sample size that brings the larger side near 96 pixels. It returns null when decoding
   * fails.
   */
  private static Bitmap decodeScaledBitmap(final String photoPath) {
    Bitmap result = null;

    try {
      Rect rect = new Rect();
      BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
      factoryOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(photoPath, factoryOptions);
      rect.right = factoryOptions.outWidth;
      rect.bottom = factoryOptions.outHeight;
      // Both quotients are integer divisions, so ceil receives a whole number: 4000 x 3000 gives
      // max(41, 31) = 41, and an image under 96 pixels on both sides gives 0, raised to 1 below.
      factoryOptions.inSampleSize = Math.max(96, 96) != 0 ? (int) Math
          .ceil(Math.max(rect.right / 96, rect.bottom / 96)) : 1;
          factoryOptions.inSampleSize = Math.max(
              factoryOptions.inSampleSize, 1);
          factoryOptions.inJustDecodeBounds = false;
          result = BitmapFactory.decodeFile(photoPath, factoryOptions);
    } catch (OutOfMemoryError e) {
      // The error is caught and null returned, which loadPhotos treats like any failed decode and
      // retries once.
      System.gc();
      Log.v("WeathermapActivity", "OutOfMemoryError " + photoPath);
    }

    return result;
  }

}
