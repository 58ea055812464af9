/*
 * Passes Bluetooth adapter state broadcasts on to PairedFragment. Only a change to STATE_OFF
 * triggers scheduleFinish; every other action or state is ignored.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth switched off: the activity that holds the paired list closes.
 */
final class PairedStateReceiver extends BroadcastReceiver {
	final PairedFragment holder;

	PairedStateReceiver(final PairedFragment holder) {
		super();
		this.holder = holder;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A broadcast with no state extra reads as ERROR, so it never matches STATE_OFF.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
			this.holder.scheduleFinish();
		}
	}
}
