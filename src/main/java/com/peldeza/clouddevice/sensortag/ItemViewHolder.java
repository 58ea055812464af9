/*
 * Holds the child views of one scanned-device row, so ScanResultAdapter can reuse a recycled row
 * without looking them up again.
 */
package com.peldeza.clouddevice.sensortag;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
	public TextView nameView;
	public TextView addressView;
	public ImageView statusIcon;
	
	public LinearLayout connectingLayout;
	public TextView connectingTitle;
	public ImageView connectingIcon;
}
