package com.peldeza.clouddevice;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder class for device item in devices list.
 */
public final class DeviceViewHolder {

	/**
	 * Stored with setTag so a recycled row skips findViewById.
	 */
	public ImageView connectionIcon;
	public TextView nameText;

}
