/*
 * Reacts to broadcasts. After boot it starts NotificationService when the current device has a
 * warning enabled, and it forwards the BLE disconnect, low-battery and stop-sound actions to
 * NotificationMsgManager.
 */
package com.peldeza.clouddevice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	 public void onReceive(Context context, Intent intent) {
		String action = intent.getAction().toString();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (NotificationService.hasActiveDevice(context) == false) {
				NotificationService.shouldStartOnBoot();
				NotificationService.shouldStopOnBoot();
			}
			else {
				NotificationService.startSensorService(context);
			}
		}
		
		// Each action is tested on its own rather than with else-if, but a given action string
		// matches only one of them.
		if (action.equals("com.peldeza.ble.ACTION_GATT_DISCONNECTED")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				NotificationMsgManager.getInstance(context).cancelFollowMe();
			}
		}
		
		if (action.equals("com.peldeza.ble.ACTION_LOW_BATTERY")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when the key is absent.
				int id = extras.getInt("com.peldeza.ble.EXTRA_ID");
				NotificationMsgManager.getInstance(context).sendLowBattery(id);
			}
		}
		
		if (action.equals("com.peldeza.clouddevice.notification.ACTION_FOLLOW_ME_STOP_SOUND")) {
			NotificationMsgManager.getInstance(context).stopSound();
		}
		
	}
}
