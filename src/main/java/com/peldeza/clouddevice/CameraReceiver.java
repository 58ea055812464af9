/*
 * Forwards key-event broadcasts from the tag to the fragment's handler as message 2003; no other
 * action reaches the fragment from here.
 */
package com.peldeza.clouddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by FragmentCamera while it is resumed. A key press on the tag acts as the shutter:
 * it sends 2003, which CameraHandler turns into a click on the capture button. Bluetooth state
 * changes need nothing here.
 */
final class CameraReceiver extends BroadcastReceiver {

	final FragmentCamera fragment;

	CameraReceiver(final FragmentCamera fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if ("com.peldeza.ble.ACTION_KEY_EVENT".equals(intent.getAction())) {
			// Only queued, so the capture click happens later on the handler's thread, not inside
			// onReceive.
			fragment.handler.sendEmptyMessage(2003);
		}
	}
}
