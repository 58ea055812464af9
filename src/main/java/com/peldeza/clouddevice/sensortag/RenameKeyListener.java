/*
 * Key listener for a row's name field. It ends renaming with the same steps as
 * RenameClickListener: it saves a non-blank trimmed name under the address captured at bind time,
 * clears the adapter's selection and editing flag, hides the keyboard, shows the search layout and
 * redraws.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

/**
 * Commits the row's edited name on Enter; only the key press, not its release, is handled.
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
	public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
		// Enter key pressed: commit the edited name
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			// Whitespace-only text is not saved, but the row still leaves edit mode.
			if (!this.nameEdit.getText().toString().trim().equals("")) {
				SensorDataRepository.setDeviceName(this.address, this.nameEdit.getText().toString().trim());
			}
			this.adapter.selectedPosition = -1;
			((InputMethodManager)this.adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
			this.adapter.setSearchLayoutVisible(true);
			this.adapter.editing = false;
			this.adapter.notifyDataSetChanged();
			// Consuming the press stops default Enter handling; other keys and the Enter release
			// return false and pass on to it.
			return true;
		}
		return false;
	}
}
