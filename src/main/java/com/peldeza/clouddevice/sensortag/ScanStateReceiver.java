/*
 * Passes Bluetooth adapter state broadcasts on to SearchActivity. Only a change to STATE_OFF calls
 * scheduleFinish; every other action or state is ignored.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth switched off: the search screen closes.
 */
final class ScanStateReceiver extends BroadcastReceiver {
	final SearchActivity holder;

	ScanStateReceiver(final SearchActivity holder) {
		super();
		this.holder = holder;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A missing state extra defaults to ERROR, so it never counts as STATE_OFF.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
			this.holder.scheduleFinish();
		}
	}
}
