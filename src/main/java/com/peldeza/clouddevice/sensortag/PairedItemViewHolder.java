/*
 * Holder for one paired-item row's views. It is filled once when the row is inflated and kept as
 * the row's tag, so recycled rows skip repeated view lookups.
 */
package com.peldeza.clouddevice.sensortag;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class PairedItemViewHolder {
	public RelativeLayout normalLayout;
	public RelativeLayout editLayout;
	public TextView nameText;
	public EditText nameEdit;
	public ImageView connectionIcon;
	public ImageView updateIcon;
	public ImageView unpairIcon;
	public ImageView editIcon;
	public ImageView cancelButton;
	public ImageView batteryIcon;
	public TextView batteryValue;
	public TextView recordValue;
}
