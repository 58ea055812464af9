/*
 * Snapshot of one scan result: the device's name and address are read once at construction, and a
 * connecting flag starts false and can only be switched on.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothDevice;

public final class ScannedDevice {
	
	private boolean connecting;
	private BluetoothDevice device;
	private String name;
	private String address;
	private int rssi;
	
	public ScannedDevice(BluetoothDevice btDevice, int _rssi) {
		device = btDevice;
		name = btDevice.getName();
		address = btDevice.getAddress();
		rssi = _rssi;
	}

	public final String getAddress() {
		return address;		
	}
	
	public final String getName() {
		return name;
	}
	
	public final boolean isConnecting() {
		return connecting;
	}

	public final void setConnecting() {
		connecting = true;
	}
}
