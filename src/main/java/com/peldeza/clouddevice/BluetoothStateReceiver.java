/*
 * Asks the trouble-shooting activity to schedule its finish whenever the Bluetooth adapter changes
 * state.
 */
package com.peldeza.clouddevice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth changed state: the trouble-shooting screen closes.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
	final TroubleShootingActivity activity;

	BluetoothStateReceiver(TroubleShootingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any state change, on or off, triggers it; other actions delivered here are ignored.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			activity.scheduleFinish();
		}
	}
}
