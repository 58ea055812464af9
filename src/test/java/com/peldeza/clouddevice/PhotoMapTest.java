/*
 * Puts four JPEGs in the public pictures folder: two with usable GPS tags, one with none, and one
 * tagged but truncated. The test then opens the weather map screen. It checks that only the two
 * tagged pictures that decode get markers, at their decimal positions, and that the camera frames
 * both. Tapping a marker must send a view intent for that marker's file. picture writes each image
 * with Bitmap.compress and then adds the GPS attributes with ExifInterface.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Issue 10: the app's pictures placed on the map by their GPS tags. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMapTest extends AppTest {

	@Test
	public void mapShowsEachTaggedPictureAndOpensItOnTap() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CloudDevice");
		folder.mkdirs();
		File taipei = picture(folder, "IMG_1.jpg", "25/1,1/1,58800/1000", "N", "121/1,33/1,55440/1000", "E");
		File london = picture(folder, "IMG_2.jpg", "51/1,30/1,26640/1000", "N", "0/1,7/1,40080/1000", "W");
		// Without GPS tags, this picture must get no marker.
		picture(folder, "IMG_3.jpg", null, null, null, null);
		// A tagged picture cut short after its EXIF block: its position reads, its image does not decode.
		File cut = picture(folder, "IMG_4.jpg", "35/1,40/1,0/1000", "N", "139/1,45/1,0/1000", "E");
		byte[] jpeg = Files.readAllBytes(cut.toPath());
		// A JPEG opens with a two-byte start marker and the next segment's two-byte marker,
		// followed by that segment's big-endian length, which counts its own two bytes. Keeping 4
		// + length bytes ends the file right after that segment.
		Files.write(cut.toPath(), Arrays.copyOf(jpeg, 4 + ((jpeg[4] & 0xff) << 8 | jpeg[5] & 0xff)));

		startToMainScreen().findViewById(R.id.btn_weathermap).performClick();
		host.run(3000);
		WeathermapActivity screen = (WeathermapActivity) host.top();
		GoogleMap map = screen.mapFragment.getMap();

		List<Marker> markers = map.getMarkers();
		// Two markers: the untagged picture gets none, and neither does the cut one, though its
		// position reads.
		assertEquals(2, markers.size());
		// The test does not depend on marker order; it picks IMG_1's marker by its title.
		Marker first = markers.get(0).getTitle().equals("IMG_1.jpg") ? markers.get(0) : markers.get(1);
		Marker second = first == markers.get(0) ? markers.get(1) : markers.get(0);
		// EXIF degrees, minutes and seconds become decimal degrees: 25 + 1/60 + 58.8/3600 =
		// 25.0330, and 121 + 33/60 + 55.44/3600 = 121.5654.
		assertEquals(25.0330, first.getPosition().latitude, 0.0001);
		assertEquals(121.5654, first.getPosition().longitude, 0.0001);
		// 51 + 30/60 + 26.64/3600 = 51.5074. The W reference negates the longitude, so 0 + 7/60 +
		// 40.08/3600 = 0.1278 becomes -0.1278.
		assertEquals(51.5074, second.getPosition().latitude, 0.0001);
		assertEquals(-0.1278, second.getPosition().longitude, 0.0001);
		LatLngBounds bounds = map.getCameraUpdate().getBounds();
		assertTrue(bounds.contains(first.getPosition()) && bounds.contains(second.getPosition()));
		assertEquals(View.GONE, screen.findViewById(R.id.map_progress).getVisibility());

		assertTrue(map.clickMarker(second));
		host.run(200);
		// The last intent that left the app is the viewer opened by the tap, carrying the tapped
		// picture's file URI.
		Intent view = host.leftApp.get(host.leftApp.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(Uri.fromFile(london), view.getData());
	}

	/** A small JPEG in the pictures folder, with the GPS tags given (EXIF rationals and N/S, E/W) or none. */
	private static File picture(File folder, String name, String lat, String latRef, String lng, String lngRef) throws Exception {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A plain cyan 200 by 150 image, compressed at quality 90.
			Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.CYAN);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (lat != null) {
			// saveAttributes rewrites the file in place, adding the GPS fields to the JPEG just
			// written.
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
			exif.saveAttributes();
		}
		return file;
	}
}
