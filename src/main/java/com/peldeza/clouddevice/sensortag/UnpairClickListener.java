/*
 * Click handler for a row's unpair icon: it reads the row's device address from the adapter's list
 * and shows UnpairDialog with that address as its argument. The adapter's context must be an
 * Activity to supply the fragment manager.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.peldeza.clouddevice.database.DeviceSettings;

final class UnpairClickListener implements View.OnClickListener {
	final PairedItemAdapter adapter;
	private int position;

	UnpairClickListener(final PairedItemAdapter adapter, final int pos) {
		super();
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public final void onClick(final View view) {
		// The position is resolved against the list at click time, so it must still be valid when
		// the icon is pressed.
		final DeviceSettings device = (DeviceSettings)this.adapter.items.get(this.position);
		final String address = device.getAddress();
		device.getName();
		final FragmentTransaction beginTransaction = ((Activity)adapter.context).getFragmentManager().beginTransaction();
		final DialogFragment unpairDialog = new UnpairDialog();
		final Bundle args = new Bundle();
		args.putString("com.peldeza.bundle.address", address);
		unpairDialog.setArguments(args);
		unpairDialog.show(beginTransaction, null);
	}
}
