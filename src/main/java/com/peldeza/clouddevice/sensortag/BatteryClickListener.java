/*
 * Click handler for a paired-device row's battery icon: it looks up the row's device in the
 * adapter's list and sends a battery request for that device's address through BLEService.
 */
package com.peldeza.clouddevice.sensortag;

import android.view.View;

import com.peldeza.clouddevice.database.DeviceSettings;

final class BatteryClickListener implements View.OnClickListener {
	final PairedItemAdapter adapter;
	private int position;

	BatteryClickListener(final PairedItemAdapter adapter, final int pos) {
		super();
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public final void onClick(final View view) {
		// The stored position is resolved against the live list at click time, so it must still be
		// within range of adapter.items when the icon is pressed.
		final DeviceSettings device = (DeviceSettings)this.adapter.items.get(this.position);
		BLEService.sendBatteryRequest(this.adapter.context, device.getAddress());
	}
}
