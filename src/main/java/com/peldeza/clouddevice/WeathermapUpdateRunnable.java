/*
 * Runs updateWeathermap for the stored activity on whatever thread or handler executes it.
 */
package com.peldeza.clouddevice;

final class WeathermapUpdateRunnable implements Runnable {

	final WeathermapActivity activity;

	WeathermapUpdateRunnable(final WeathermapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		WeathermapActivity.updateWeathermap(activity);
	}
}
