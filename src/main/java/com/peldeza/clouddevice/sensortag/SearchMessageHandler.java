/*
 * Handles search-screen messages. Code 1 carries a scanned device to add; with no device, it
 * refreshes the adapter from scanTags instead. Code 2 does nothing on its own.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

final class SearchMessageHandler implements Handler.Callback {

	final SearchActivity activity;

	SearchMessageHandler(SearchActivity parent) {
		activity = parent;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (message.obj == null) {
				activity.scanAdapter.setDevices(activity.scanTags);
			} else {
				activity.onTagScanned((BluetoothDevice) message.obj, message.arg1);
			}
			break;
		case 2:
			break;
		default:
			return false;
		}

		// This runs after both handled codes; unknown codes return false and skip it.
		activity.removePaired();
		return true;
	}
}
