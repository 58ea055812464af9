/*
 * Handler for NoEquipmentActivity messages. Message 0 logs the activity's address and finishes the
 * activity once the repository reports at least one connected device. Message 2 finishes it at
 * once, and any other code is ignored.
 */
package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.List;

final class NoEquipmentHandler extends Handler {
	final NoEquipmentActivity activity;

	NoEquipmentHandler(final NoEquipmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
			case 0: {
				Log.e(NoEquipmentActivity.TAG, "mAddress h:" + this.activity.address);
				final List connectedDevices = SensorDataRepository.getConnectedDevices();
				// A null list counts the same as no connected device, so the activity stays open.
				if (connectedDevices != null && connectedDevices.size() != 0) {
					this.activity.finish();
				}
				break;
			}
			case 2: {
				this.activity.finish();
				break;
			}
		}
	}
}
