/*
 * Caches one settings row's views, including the unit toggle and both unit labels.
 */
package com.peldeza.clouddevice;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the views of one settings row together with the adapter that owns it.
 */
public final class SettingsViewHolder {
	LinearLayout unitLayout;
	TextView titleView;
	ToggleButton toggleButton;
	TextView fahrenheitView;
	TextView celsiusView;
	/**
	 * Final, so a holder never moves to another adapter.
	 */
	final SettingsItemAdapter owner;

	public SettingsViewHolder(SettingsItemAdapter adapter) {
		this.owner = adapter;
	}
}
