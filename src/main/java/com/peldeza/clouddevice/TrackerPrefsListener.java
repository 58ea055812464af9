/*
 * Reacts to tracker preference edits: a new UV value redraws the UV background at once, while a
 * new update time, temperature setting or current address sends message 4001 so the handler
 * reloads settings and schedules an update.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;

final class TrackerPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final FragmentTracker tracker;

    TrackerPrefsListener(FragmentTracker tracker) {
            super();
            this.tracker = tracker;
            return;
    }
	
	@Override
	public final void onSharedPreferenceChanged(
						final SharedPreferences prefs,
						final String key) {
		Log.d(FragmentTracker.TAG, "onSharedPreferenceChanged(): " + key + " is changed.");
		
		if (null != key && key.equals("current_device_uv")) {
			tracker.updateUvBackground();
		}

			
		if (null != key && (key.equals("current_device_update_time") || key.equals("settings_temperature") || key.equals("address_current"))) {
			this.tracker.handler.sendEmptyMessage(4001);
		}
	}
}
