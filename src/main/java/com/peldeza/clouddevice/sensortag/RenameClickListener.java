/*
 * Click handler for the cancel button in a row's edit layout: it saves the trimmed name when it is
 * non-blank, then ends edit mode for the whole list.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

public final class RenameClickListener implements View.OnClickListener {
	final PairedItemAdapter adapter;
	private String address;
	private EditText nameEdit;

	public RenameClickListener(final PairedItemAdapter adapter, final DeviceSettings deviceSettings, final EditText nameEdit) {
		super();
		this.adapter = adapter;
		this.nameEdit = nameEdit;
		// The address is captured at bind time, so the name goes to the device the row showed at
		// that moment.
		this.address = deviceSettings.getAddress();
	}

	@Override
	public final void onClick(final View view) {
		// Whitespace-only text keeps the stored name, but the row still leaves edit mode.
		if (!this.nameEdit.getText().toString().trim().equals("")) {
			SensorDataRepository.setDeviceName(this.address, this.nameEdit.getText().toString().trim());
		}
		// Clearing the selection and the editing flag, then notifying, makes getView draw every
		// row in its normal layout and reset its edit text.
		this.adapter.selectedPosition = -1;
		((InputMethodManager)this.adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
		this.adapter.setSearchLayoutVisible(true);
		this.adapter.editing = false;
		this.adapter.notifyDataSetChanged();
	}
}
