/*
 * Caches one recycled row's AutoResizeView and its five drawn items, so
 * NotificationAdapter.getView can rebind them without rebuilding. The adapter fills every field
 * right after inflating the row.
 */
package com.peldeza.clouddevice.notification;

import com.peldeza.clouddevice.autoresizelayout.AutoResizeView;
import com.peldeza.clouddevice.autoresizelayout.BitmapItem;
import com.peldeza.clouddevice.autoresizelayout.TextItem;

final class NotificationItemHolder {
	final NotificationAdapter adapter;

	AutoResizeView	imageView		= null;
	BitmapItem		iconView		= null;
	TextItem		titleView		= null;
	TextItem		descriptionView		= null;
	TextItem		locationView	= null;
	TextItem		timeView		= null;

	NotificationItemHolder(NotificationAdapter adapter) {
		this.adapter = adapter;
	}
}
