/*
 * Content observer for NoEquipmentActivity: each change notification sends an empty message with
 * what 0 to the activity's timeoutHandler, which handles it on that handler's own thread.
 */
package com.peldeza.clouddevice.sensortag;

import android.database.ContentObserver;
import android.os.Handler;

final class EquipmentObserver extends ContentObserver {
	final NoEquipmentActivity activity;

	public EquipmentObserver(final NoEquipmentActivity activity, final Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(final boolean selfChange) {
		this.activity.timeoutHandler.sendEmptyMessage(0);
	}
}
