/*
 * Receives BLE data notifications for FragmentUVDetect and, when a reading belongs to the current
 * device, logs it and hands it to FragmentUVDetect.saveSensorData; other actions are ignored.
 */
package com.peldeza.clouddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class UvDataReceiver extends BroadcastReceiver {
        final FragmentUVDetect detect;

        UvDataReceiver(FragmentUVDetect detect) {
                super();
                this.detect = detect;
                return;
        }

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.peldeza.ble.ACTION_DATA_NOTIFY".equals(action)) {
			final int id = intent.getIntExtra("com.peldeza.ble.EXTRA_ID", 0);
			
			// The current device id is read from the fragment's settings on every broadcast, so a
			// device switch saved there applies to the next reading.
			int currentDeviceId = this.detect.settings.getInt("current_device_id", 0 /* default value */);
			// Both defaults are 0, so without the id != 0 test an intent lacking EXTRA_ID would
			// match whenever no device is stored.
			if (id == currentDeviceId && id != 0) {
				final int uvValue = intent.getIntExtra("com.peldeza.ble.EXTRA_UV", 0);
				final int temperature = intent.getIntExtra("com.peldeza.ble.EXTRA_TEMPERATURE", 0);
				final int humidity = intent.getIntExtra("com.peldeza.ble.EXTRA_HUMIDITY", 0);
				final float temperatureFlt = intent.getFloatExtra("com.peldeza.ble.EXTRA_TEMPERATURE_FLOAT", 0f);
				Log.d("FragmentUVDetect", "uv:" + uvValue + " temp:" + temperature + " hum:" + humidity);
				// Missing extras arrive as 0; arguments go temperature, uv, humidity, float
				// temperature, not the read order.
				FragmentUVDetect.saveSensorData(this.detect, temperature, uvValue, humidity, temperatureFlt);
			}
		}
	}
}
