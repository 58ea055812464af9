/*
 * Handles a tap on the Fahrenheit choice of the temperature settings row.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Turns Celsius off, applies it, and redraws every visible settings row.
 */
final class FahrenheitClickListener implements View.OnClickListener {
	final SettingsItemAdapter owner;

	FahrenheitClickListener(SettingsItemAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public final void onClick(View view) {
		// The flag must change before applySettings, which saves its current value under
		// "settings_temperature".
		MainScreenActivity.useCelsius = false;
		this.owner.activity.applySettings();
		this.owner.activity.settingsListView.invalidateViews();
	}
}
