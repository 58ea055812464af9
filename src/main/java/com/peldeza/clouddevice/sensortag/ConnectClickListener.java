/*
 * Click handler for a scan row's connect icon: it asks BLEService to connect to that device's
 * address, marks the row as connecting and redraws the list.
 */
package com.peldeza.clouddevice.sensortag;

import android.view.View;

public final class ConnectClickListener implements View.OnClickListener {

	final ScanResultAdapter adapter;
	private String address;
	private ScannedDevice device;
	
	public ConnectClickListener(ScanResultAdapter adapt, ScannedDevice scannedDevice) {
		adapter = adapt;	
		address = scannedDevice.getAddress();
		device = scannedDevice;
	}

	@Override
	public final void onClick(View view) {
		// The connecting flag is shared by the whole adapter, so while it is set, clicks on any
		// row are ignored.
		if (adapter.connecting) {
			return;
		}
		
		adapter.connecting = true;
		BLEService.sendConnect(adapter.context, address);
		
		device.setConnecting();
		adapter.notifyDataSetChanged();
	}
}
