package com.peldeza.clouddevice;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Reloads settings before applying the toggle. Only mode 1 changes the Celsius flag; other modes
 * just reload and reapply.
 */
final class ToggleCheckListener implements View.OnClickListener {
	private final int mode;
	final SettingsItemAdapter owner;

	ToggleCheckListener(SettingsItemAdapter adapter, int mode) {
		this.owner = adapter;
		this.mode = mode;
	}

	@Override
	public final void onClick(View view) {
		Boolean checked = ((CompoundButton) view).isChecked();
		
		owner.activity.loadSettings();
		if (mode == 1) {
			MainScreenActivity.useCelsius = checked.booleanValue();
		}
		owner.activity.applySettings();
	}
}
