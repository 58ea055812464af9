/*
 * Forwards each Bluetooth LE scan result to the search activity's handler as a message, with the
 * device in obj and the signal strength in arg1.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

final class LeScanListener implements BluetoothAdapter.LeScanCallback {

	final SearchActivity activity;

	LeScanListener(SearchActivity context) {
		activity = context;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String message = "onLeScan device.getName():" + device.getName();
		
		SearchActivity.noOp();
		Message scanMessage = new Message();
		// SearchMessageHandler treats code 1 with a non-null obj as a scanned device and passes
		// obj and arg1 to onTagScanned.
		scanMessage.what = 1;
		scanMessage.obj = device;		
		scanMessage.arg1 = rssi;
		
		activity.handler.sendMessage(scanMessage);
	}
}
