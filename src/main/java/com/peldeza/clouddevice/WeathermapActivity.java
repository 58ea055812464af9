/*
 * onCreate adds the map fragment, hooks the system-bar listener to the decor view and posts a
 * WeathermapUpdateRunnable on the shared handler. updateWeathermap starts a PhotoLoadTask on the
 * pictures folder and keeps the task so onDestroy can cancel it. The one handler carries both that
 * posted start and the hide timer, so onDestroy clears both at once.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen photo map: the app's pictures (Pictures/CloudDevice) that carry GPS tags are placed
 * on the map as thumbnail markers by PhotoLoadTask; a tap on one opens the picture. The system
 * bars are hidden, and hidden again a while after they come back. As a Runnable it is the hide
 * timer's task.
 */
public class WeathermapActivity extends Activity implements Runnable {

	PhotoMapFragement mapFragment;
	/**
	 * Filled by PhotoLoadTask as markers are added; the click listeners look the photo up here.
	 */
	final Map<Marker, MapItem> markerItems = new HashMap<Marker, MapItem>();

	private ProgressBar progressBar;
	/**
	 * Shared by the posted photo load and the delayed hide. onDestroy empties it in one call.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept only so onDestroy can cancel the latest load. Each updateWeathermap call replaces it
	 * without cancelling the one before.
	 */
	private PhotoLoadTask photoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weathermap);

		progressBar = (ProgressBar) findViewById(R.id.map_progress);
		mapFragment = new PhotoMapFragement();
		getFragmentManager().beginTransaction().add(R.id.map_frame, mapFragment).commit();

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new SystemUiVisibilityListener(this));
		// Posted, so the photos load once the map fragment above is attached.
		handler.post(new WeathermapUpdateRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, not only on create, so the bars are hidden again after
		// returning from another screen.
		hideSystemUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending photo-load post and any hide timer, so neither one runs against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (photoTask != null) {
			photoTask.cancel(true);
		}
	}

	/**
	 * Loads the app's pictures folder onto the map again.
	 */
	static void updateWeathermap(WeathermapActivity activity) {
		File folder = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CloudDevice");
		activity.photoTask = new PhotoLoadTask(activity);
		activity.photoTask.execute(folder.getPath());
	}

	static void showProgress(WeathermapActivity activity, boolean show) {
		activity.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	final void clearMarkers() {
		// The map markers and the lookup table are cleared together, so no leftover marker still
		// maps to a photo.
		mapFragment.getMap().clear();
		markerItems.clear();
	}

	/**
	 * Reads an EXIF GPS value, three rationals "d/1,m/1,s/1000", as unsigned decimal degrees.
	 * For example, "37/1,46/1,29640/1000" gives 37 + 46/60 + 29.64/3600 = 37.7749.
	 */
	final Double parseCoordinate(String value) {
		String[] parts = value.split(",");
		double degrees = 0;
		// At most three parts count: degrees, minutes and seconds. Part i is divided by 60 to the
		// power i, so each part weighs 60 times less than the one before it.
		for (int i = 0; i < parts.length && i < 3; i++) {
			String[] rational = parts[i].trim().split("/");
			double number = Double.parseDouble(rational[0]);
			// A part without a slash is taken as a plain number. A zero denominator gives
			// Infinity, or NaN when the numerator is also zero.
			if (rational.length > 1) {
				number /= Double.parseDouble(rational[1]);
			}
			degrees += number / Math.pow(60, i);
		}
		return degrees;
	}

	final void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * The bars are hidden again 3 seconds after the last call.
	 */
	final void resetHideTimer() {
		// Removing the pending run first means repeated calls restart the 3-second wait instead of
		// queuing several hides.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 3000);
	}

	@Override
	public void run() {
		hideSystemUi();
	}
}
