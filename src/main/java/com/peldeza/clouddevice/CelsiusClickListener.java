/*
 * Handles a tap on the Celsius choice of the temperature settings row.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Turns Celsius on, applies it, and redraws every visible settings row.
 */
final class CelsiusClickListener implements View.OnClickListener {
	final SettingsItemAdapter owner;

	CelsiusClickListener(SettingsItemAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public final void onClick(View view) {
		// The flag is static, so every reader of MainScreenActivity.useCelsius sees the change at
		// once.
		MainScreenActivity.useCelsius = true;
		owner.activity.applySettings();
		owner.activity.settingsListView.invalidateViews();
	}
}
