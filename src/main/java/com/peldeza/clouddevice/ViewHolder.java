package com.peldeza.clouddevice;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the views of one settings row together with the adapter that owns it.
 */
public final class ViewHolder {
	LinearLayout container;
	TextView titleView;
	ToggleButton toggleButton;
	TextView statusView;
	TextView valueView;
	final SettingsItemAdapter owner;

	public ViewHolder(SettingsItemAdapter adapter) {
		this.owner = adapter;
	}
}
