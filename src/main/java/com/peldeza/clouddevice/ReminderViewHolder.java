/*
 * Groups a reminder row's name, date, temperature, UV and humidity views in one object.
 */
package com.peldeza.clouddevice;

import android.widget.TextView;

/**
 * Holds five TextView references, set directly by callers; all start null.
 */
final class ReminderViewHolder {

	TextView nameText;
	TextView dateText;
	TextView temperatureText;
	TextView uvText;
	TextView humidityText;
}
