/*
 * Handler callback for a PairedFragment. Message 0 reloads all devices from the repository into
 * the adapter, redraws the list, updates the result count and sends message 1 to the fragment's
 * handler 200 ms later. Any other message returns false and is left to the handler.
 */
package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Message;

import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.List;

final class PairedListCallback implements Handler.Callback {
	final PairedFragment fragment;

	PairedListCallback(final PairedFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean handleMessage(final Message message) {
		switch (message.what) {
			default: {
				return false;
			}
			case 0: {
				final List allDeviceItems = SensorDataRepository.getAllDeviceItems();
				this.fragment.pairedAdapter.setItems(allDeviceItems);
				this.fragment.pairedAdapter.notifyDataSetChanged();
				this.fragment.updateResultText(allDeviceItems.size());
				this.fragment.handler.sendEmptyMessageDelayed(1, 200L);
				return true;
			}
		}
	}
}
