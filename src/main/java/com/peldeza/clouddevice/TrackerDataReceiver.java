/*
 * Listens for two broadcasts on behalf of the tracker fragment: sensor readings for the current
 * device are copied into shared preferences through FragmentTracker.updateSharedPreferences, and a
 * warning-view update is posted to the UI thread through WarningViewRunnable.
 */
package com.peldeza.clouddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TrackerDataReceiver extends BroadcastReceiver {
	final FragmentTracker tracker;

    TrackerDataReceiver(FragmentTracker tracker) {
            super();
            this.tracker = tracker;
            return;
    }
		
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.peldeza.ble.ACTION_DATA_NOTIFY".equals(action)) {
			final int id = intent.getIntExtra("com.peldeza.ble.EXTRA_ID", 0);
			
			int currentDeviceId = this.tracker.prefs.getInt("current_device_id", 0 /* default value */);
			// Both the extra and the stored id default to 0, so the id != 0 test drops an intent
			// without an id while no device is stored; e.g. id 0 against stored 0 is ignored,
			// while 5 against 5 passes.
			if (id == currentDeviceId && id != 0) {
				final int uvValue = intent.getIntExtra("com.peldeza.ble.EXTRA_UV", 0);
				final int temperature = intent.getIntExtra("com.peldeza.ble.EXTRA_TEMPERATURE", 0);
				final int humidity = intent.getIntExtra("com.peldeza.ble.EXTRA_HUMIDITY", 0);
				final float temperatureFlt = intent.getFloatExtra("com.peldeza.ble.EXTRA_TEMPERATURE_FLOAT", 0f);
				// Argument order here is temperature, humidity, uv, float temperature.
				FragmentTracker.updateSharedPreferences(this.tracker, temperature, humidity, uvValue, temperatureFlt);
			}
		} else if ("com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW".equals(action)) {
			/* update warning view on tracker fragment */
			this.tracker.activity.runOnUiThread(new WarningViewRunnable(this));
		}
	}
}
