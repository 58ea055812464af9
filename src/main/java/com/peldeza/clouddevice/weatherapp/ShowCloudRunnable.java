/*
 * When run, logs a line and then tells the held WeatherLoadTask's fragment to hide its content.
 */
package com.peldeza.clouddevice.weatherapp;

import android.util.Log;

/**
 * Runs on the UI thread: hides the list and shows the cloud.
 */
final class ShowCloudRunnable implements Runnable {

	final WeatherLoadTask task;

	ShowCloudRunnable(WeatherLoadTask t) {
		task = t;
	}

	@Override
	public final void run() {
		Log.v("FragmentForecast", "mCloud setvisible! ");
		task.fragment.setContentVisible(false);
	}
}
