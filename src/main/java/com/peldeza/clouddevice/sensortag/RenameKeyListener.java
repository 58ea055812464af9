package com.peldeza.clouddevice.sensortag;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

/**
 * Commits the row's edited name on Enter; 0 is ACTION_DOWN and 66 KEYCODE_ENTER, so only the key
 * press, not its release, is handled.
 */
final class RenameKeyListener implements View.OnKeyListener {
	private String address;
	final PairedItemAdapter adapter;
	private EditText nameEdit;

	public RenameKeyListener(final PairedItemAdapter adapter, final DeviceSettings deviceSettings, final EditText nameEdit) {
		super();
		this.adapter = adapter;
		this.nameEdit = nameEdit;
		this.address = deviceSettings.getAddress();
	}

	@Override
	public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
		final boolean b = false;
		boolean b2;
		// Enter key pressed: commit the edited name
		if (keyEvent.getAction() == 0 && n == 66) {
			// A blank name is not saved, but edit mode still ends.
			if (!this.nameEdit.getText().toString().trim().equals("")) {
				SensorDataRepository.setDeviceName(this.address, this.nameEdit.getText().toString().trim());
			}
			this.adapter.selectedPosition = -1;
			((InputMethodManager)this.adapter.context.getSystemService("input_method")).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
			this.adapter.setSearchLayoutVisible(true);
			this.adapter.editing = false;
			this.adapter.notifyDataSetChanged();
			// Consumes the Enter press; every other key event returns false so the field handles
			// it.
			b2 = true;
		}
		else {
			b2 = b;
		}
		return b2;
	}
}
