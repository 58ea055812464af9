/*
 * Click handler for a row's update icon: it looks up the row's device by position in the adapter's
 * list and passes its address to showUpdateDialog, which opens the firmware dialog.
 */
package com.peldeza.clouddevice.sensortag;

import android.view.View;

import com.peldeza.clouddevice.database.DeviceSettings;

final class UpdateClickListener implements View.OnClickListener {
	final PairedItemAdapter adapter;
	private int position;

	UpdateClickListener(final PairedItemAdapter adapter, final int pos) {
		super();
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public final void onClick(final View view) {
		final DeviceSettings device = (DeviceSettings)this.adapter.items.get(this.position);
		final String address = device.getAddress();
		device.getName();
		adapter.showUpdateDialog(address);
	}
}
