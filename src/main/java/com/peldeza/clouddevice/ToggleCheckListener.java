package com.peldeza.clouddevice;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Reloads settings before applying the toggle. Only position 1 changes the Celsius flag; other rows
 * just reload and reapply.
 */
final class ToggleCheckListener implements View.OnClickListener {
	private final int position;
	final SettingsItemAdapter owner;

	ToggleCheckListener(SettingsItemAdapter adapter, int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		Boolean checked = ((CompoundButton) view).isChecked();
		
		owner.activity.loadSettings();
		if (position == 1) {
			MainScreenActivity.useCelsius = checked.booleanValue();
		}
		owner.activity.applySettings();
	}
}
