/*
 * Robolectric tests of the camera screen, each starting from the main screen with one reading
 * broadcast and the camera activity open. Frames reach the app through the shadow camera's preview
 * callback, and picked pictures through files written at the picker's output path; both are drawn
 * from the same four-colour scene. assertShowsScene then checks the quarter colours and the
 * overlay texts. Outgoing intents are read from host.leftApp, and the nested shadows make the
 * camera busy or the media store refuse rows.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.LegacyMediaProvider;
import stubs.ShadowCameraFrame;

/** Issue 9: the camera screen with reading overlays, capture, gallery picture, share, places picker. */
@Config(shadows = {ShadowCameraFrame.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {
	private CameraActivity camera;

	@Before
	public void openCamera() {
		// Registers one back camera, mounted at 90 degrees, as camera 0 before any activity opens
		// it.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// Media inserts and queries in these tests go to the test provider under the media
		// authority.
		Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
		MainScreenActivity main = startToMainScreen();
		// The tag's readings as the app's BLE layer broadcasts them (SensorTagController.broadcastData). The
		// stand-in tag sends humidity and UV in one instant, and the app's UV broadcast then carries the
		// temperature and humidity not yet stored (0), so they are given here in one broadcast.
		host.app.sendBroadcast(new Intent("com.peldeza.ble.ACTION_DATA_NOTIFY")
				.putExtra("com.peldeza.ble.EXTRA_ID", settings.getInt("current_device_id", 0))
				.putExtra("com.peldeza.ble.EXTRA_UV", 7).putExtra("com.peldeza.ble.EXTRA_HUMIDITY", 65)
				.putExtra("com.peldeza.ble.EXTRA_TEMPERATURE", 28).putExtra("com.peldeza.ble.EXTRA_TEMPERATURE_FLOAT", 28.6f));
		// Lets the broadcast reach the main screen before the camera screen is opened.
		host.run(300);
		main.findViewById(R.id.btn_camera).performClick();
		host.run(1000);
		camera = (CameraActivity) host.top();
	}

	@Test
	public void captureButtonShowsTheFrameUnderTheReadings() {
		camera.findViewById(R.id.button_camera_capture).performClick();
		// Capture waits for a frame: the frame is given only after the tap, then the host runs
		// 2000 ms so the app can process and show it.
		giveFrame();
		host.run(2000);
		assertShowsScene();
		// After a capture, the buttons for the captured picture are shown as well.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.capture_btns).getVisibility());
	}

	@Test
	public void tagKeyCapturesTheFrame() {
		// The tag's key starts the same capture as the button, so the frame again follows the
		// trigger.
		tag.pressKey();
		host.run(500);
		giveFrame();
		host.run(2000);
		assertShowsScene();
	}

	@Test
	public void pickedPictureShowsUnderTheReadings() throws Exception {
		camera.findViewById(R.id.button_camera_gallery).performClick();
		host.run(200);
		// The last intent the app sent out must be the picker.
		Intent pick = host.leftApp.get(host.leftApp.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker writes the chosen, cropped picture where it was asked to and answers with it.
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			scene().compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Answers as the picker would, with the URI of the written file as the result data.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(output));
		host.run(2000);
		assertShowsScene();
	}

	@Test
	public void shareOffersTheJpegWithThePosition() throws Exception {
		camera.findViewById(R.id.button_camera_capture).performClick();
		giveFrame();
		host.run(2000);
		camera.findViewById(R.id.button_capture_share).performClick();
		host.run(500);
		// Sharing leaves the app through a chooser that wraps the send intent.
		Intent chooser = host.leftApp.get(host.leftApp.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		String path;
		// Resolves the shared content URI to a file path through its media store row.
		try (Cursor row = host.app.getContentResolver().query(stream, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			assertTrue(row.moveToFirst());
			path = row.getString(0);
		}
		assertTrue(BitmapFactory.decodeFile(path).getWidth() > 0);
		float[] position = new float[2];
		// The saved JPEG must carry the simulated GPS position in its EXIF data, to within 0.0001
		// degrees.
		assertTrue(new ExifInterface(path).getLatLong(position));
		assertEquals(25.0330, position[0], 0.0001);
		assertEquals(121.5654, position[1], 0.0001);
	}

	@Test
	@Config(shadows = {BusyCamera.class})
	public void cancelledPickReopensTheCameraAtItsLargestPictureSize() {
		// Robolectric's camera lists its picture sizes smallest first: 320x240, 640x480, 800x600.
		shadowOf(camera).receiveResult(openPicker(), Activity.RESULT_CANCELED, null);
		host.run(500);
		// After a cancelled pick the camera is reopened with the largest listed picture size.
		assertEquals(800, CameraActivity.camera.getParameters().getPictureSize().width);
		// Another app holds the camera now: a cancelled pick leaves the screen open without it.
		BusyCamera.busy = true;
		shadowOf(camera).receiveResult(openPicker(), Activity.RESULT_CANCELED, null);
		host.run(500);
		// A failed open must leave the camera screen on top rather than closing it.
		assertEquals(camera, host.top());
	}

	@Test
	public void shareOpensNoChooserWhenTheMediaStoreGivesNoRow() throws Exception {
		// Replaces the media provider for this test, so every insert returns no URI.
		Robolectric.setupContentProvider(RowlessMediaProvider.class, "media");
		camera.findViewById(R.id.button_camera_capture).performClick();
		giveFrame();
		host.run(2000);
		camera.findViewById(R.id.button_capture_share).performClick();
		host.run(500);
		// The same from a picked picture.
		camera.findViewById(R.id.button_capture_retake).performClick();
		host.run(500);
		Intent pick = openPicker();
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			scene().compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(output));
		host.run(2000);
		camera.findViewById(R.id.button_capture_share).performClick();
		host.run(500);
		// Neither share path, from the capture or from the picked picture, may open a chooser.
		for (Intent left : host.leftApp) {
			assertNotEquals(Intent.ACTION_CHOOSER, left.getAction());
		}
	}

	@Test
	public void placesPickerSetsTheOverlaysPlace() {
		camera.findViewById(R.id.button_camera_location).performClick();
		host.run(2000);
		LocationSelectActivity places = (LocationSelectActivity) host.top();
		ListView list = (ListView) places.findViewById(R.id.list_view);
		// The rows come from the test places server for the fixed position.
		assertEquals(8, list.getCount());
		assertEquals("Xinyi Corner Cafe", row(list, 0).get("text1"));
		assertEquals("No. 12, Songren Rd, 120m", row(list, 0).get("text2"));
		// Each row is a map holding two texts and an icon resource id.
		assertEquals(R.drawable.foursquare_cafe, row(list, 0).get("image"));
		((TextView) places.findViewById(R.id.inputSearch)).setText("coffee");
		host.run(2000);
		// Typing runs a new search; after 2000 ms only one row is left.
		assertEquals(1, list.getCount());
		assertEquals("Slow Pour Coffee", row(list, 0).get("text1"));
		// Picking a row closes the picker and puts the place's name in the first overlay line.
		list.performItemClick(null, 0, 0);
		host.run(1000);
		assertEquals(camera, host.top());
		assertEquals("Slow Pour Coffee", ((TextView) camera.findViewById(R.id.location1)).getText().toString());
	}

	@Test
	public void typingOnWhileAResultWaitsForTheListShowsTheNewSearch() throws Exception {
		camera.findViewById(R.id.button_camera_location).performClick();
		host.run(2000);
		LocationSelectActivity places = (LocationSelectActivity) host.top();
		TextView input = (TextView) places.findViewById(R.id.inputSearch);
		input.setText("coffee");
		// The search is done and handed over; the list's refresh still waits when the next letter comes.
		places.searchTask.get();
		while (places.searchTask.getStatus() != AsyncTask.Status.FINISHED) shadowOf(Looper.getMainLooper()).runOneTask();
		// The next query arrives while that refresh is still pending; the list must end up with
		// this query's two rows, not the earlier result.
		input.setText("cafe");
		host.run(2000);
		ListView list = (ListView) places.findViewById(R.id.list_view);
		assertEquals(2, list.getCount());
		assertEquals("Xinyi Corner Cafe", row(list, 0).get("text1"));
	}

	@Test
	public void searchesTypedWithoutAFixEndWithThePicker() {
		// Without saved coordinates the picker opens with no position, so its searches wait for
		// one.
		settings.edit().remove("location_latitude").remove("location_longitude").commit();
		camera.findViewById(R.id.button_camera_location).performClick();
		host.run(300);
		LocationSelectActivity places = (LocationSelectActivity) host.top();
		TextView input = (TextView) places.findViewById(R.id.inputSearch);
		// Three queries are typed in quick succession, each replacing the last, all while no
		// position is known.
		for (String typed : new String[] {"c", "co", "cof"}) input.setText(typed);
		host.run(600);
		// Leaving the picker while those searches wait must stop them.
		places.onBackPressed();
		host.run(1500);
		assertEquals(camera, host.top());
		// Clears the log so that only messages written after the picker closed are checked.
		ShadowLog.clear();
		host.run(1200);
		// No search may still log that it is waiting for a position once the picker is gone.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocationSelectActivity")) {
			assertFalse(item.msg.startsWith("Waiting location"));
		}
	}

	@Test
	public void withoutNetworkThePlacesPickerSaysSo() {
		// Removes the active network before the picker is asked for.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		camera.findViewById(R.id.button_camera_location).performClick();
		host.run(200);
		// The picker is not opened: the camera screen stays on top, and a toast gives the reason.
		assertEquals(camera, host.top());
		assertEquals(camera.getString(R.string.s4_5_location_no_network), ShadowToast.getTextOfLatestToast());
	}

	/** A media store that keeps no row for an inserted picture (insert answers null). */
	public static class RowlessMediaProvider extends LegacyMediaProvider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	/** The camera service refuses Camera.open while another app holds the camera. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Static, because the shadowed Camera.open is a static method and there is no instance to
		 * hold it.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open(int cameraId) {
			// While busy is set, open fails the way Camera.open does when the service refuses;
			// otherwise it opens as Robolectric's camera does.
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(cameraId);
		}
	}

	/** Taps the gallery button and returns the picker intent the app sent. */
	private Intent openPicker() {
		camera.findViewById(R.id.button_camera_gallery).performClick();
		host.run(200);
		return host.leftApp.get(host.leftApp.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		// The list's adapter holds maps, so the cast is unchecked.
		return (Map<String, Object>) list.getItemAtPosition(position);
	}

	/** A picture in four coloured quarters, as the user sees it. */
	private static Bitmap scene() {
		// 480 by 640, portrait, split into 240 by 320 quarters: red top left, green top right,
		// blue bottom left, yellow bottom right.
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int i = 0; i < 4; i++) {
			p.setColor(colours[i]);
			// i % 2 picks the column and i / 2 the row: i = 3 gives the rectangle from (240, 320)
			// to (480, 640).
			c.drawRect(i % 2 * 240, i / 2 * 320, i % 2 * 240 + 240, i / 2 * 320 + 320, p);
		}
		return b;
	}

	/** The host's part: the back camera (mounted at 90 degrees) delivers its next preview frame of the scene. */
	private void giveFrame() {
		Camera.Size size = CameraActivity.camera.getParameters().getPreviewSize();
		// The scene becomes a frame at the preview size for the 90-degree mounting, so the
		// quarters come out right only if the app applies that rotation.
		shadowOf(CameraActivity.camera).invokePreviewCallback(ShadowCameraFrame.frameOf(scene(), 90, size.width, size.height));
	}

	/** The scene's quarters are in place in the shown picture, and the first overlay shows the readings over it. */
	private void assertShowsScene() {
		ImageView shown = (ImageView) camera.findViewById(R.id.captured_img);
		assertEquals(View.VISIBLE, shown.getVisibility());
		Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		// Points a quarter of the width and an eighth of the height in from the edges fall inside
		// each quarter at any bitmap size; w / 4, h / 8 lies in the top left.
		assertEquals(Color.RED, nearest(b.getPixel(w / 4, h / 8)));
		assertEquals(Color.GREEN, nearest(b.getPixel(w * 3 / 4, h / 8)));
		assertEquals(Color.BLUE, nearest(b.getPixel(w / 4, h * 7 / 8)));
		assertEquals(Color.YELLOW, nearest(b.getPixel(w * 3 / 4, h * 7 / 8)));
		// The overlays show the values broadcast in setup: UV 7, the whole-degree temperature 28
		// with a degree sign, and 65 %.
		assertEquals("7", ((TextView) camera.findViewById(R.id.uvi)).getText().toString());
		assertEquals("28°", ((TextView) camera.findViewById(R.id.temperature1)).getText().toString());
		assertEquals("65%", ((TextView) camera.findViewById(R.id.humidity)).getText().toString());
	}

	private static int nearest(int pixel) {
		// Rounds each channel to 0 or 255 at 128, so colour shifts from JPEG compression or
		// scaling still compare equal to the pure colour.
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}
}
