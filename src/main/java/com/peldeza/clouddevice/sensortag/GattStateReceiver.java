/*
 * Broadcast receiver for a PairedFragment: a GATT connected or disconnected action sends message 0
 * to the fragment's handler, and any other action is ignored.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GattStateReceiver extends BroadcastReceiver {
	final PairedFragment fragment;

	GattStateReceiver(final PairedFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The constants are the receivers of equals, so a null action matches neither of them
		// instead of throwing.
		if ("com.peldeza.ble.ACTION_GATT_CONNECTED".equals(action) || "com.peldeza.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
			this.fragment.handler.sendEmptyMessage(0);
		}
	}
}
