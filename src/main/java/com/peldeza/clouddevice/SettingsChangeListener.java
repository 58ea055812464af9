/*
 * Watches two preference keys and, when either changes, sends MSG_GET_TRACKER_VALUE to the slide
 * fragment's handler. That message reloads settings and refreshes all six templates.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;

final class SettingsChangeListener implements
SharedPreferences.OnSharedPreferenceChangeListener {

	final CameraSlidePageFragment fragment;

	SettingsChangeListener(final CameraSlidePageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSharedPreferenceChanged(
			final SharedPreferences prefs, final String key) {
		// A null key is skipped before the equals calls; changes to other keys send nothing.
		if (key != null) {
			if (key.equals("settings_temperature")
					|| key.equals("address_foursquare")) {
				if (CameraSlidePageFragment.debugLogging) {
					Log.v("CameraSlidePageFragment",
							"onSharedPreferenceChanged(): send MSG_GET_TRACKER_VALUE");
				}
				// Sending through the handler runs the reload on the handler's thread, not inside
				// this callback.
				fragment.messageHandler.sendEmptyMessage(
						CameraSlidePageFragment.MSG_GET_TRACKER_VALUE);
			}
		}
	}
}
