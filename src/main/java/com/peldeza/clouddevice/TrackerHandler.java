package com.peldeza.clouddevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
final class TrackerHandler extends Handler {
        final FragmentTracker tracker;

        /**
         * Uses the Looper of the constructing thread, so it must be built on a thread that has
         * one.
         */
        private TrackerHandler(FragmentTracker tracker) {
                super();
                this.tracker = tracker;
                return;
        }

        /* lets the fragment reach the private constructor */
        TrackerHandler(FragmentTracker tracker, byte unused) {
                this(tracker);
        }

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 4001: {
			Log.v(FragmentTracker.TAG, "receive MSG_GET_TRACKER_VALUE");
			FragmentTracker.loadSettings(this.tracker);
			// Refresh comes first, then scheduling, so each 4001 re-arms the next update.
			this.tracker.scheduleUpdate();
			break;
		}
		case 4002: {
			FragmentTracker.loadTrackerView(this.tracker);
			break;
		}
		case 4003:
			// Falls through into 4004 on purpose, reusing message.arg1 as the device id.
			this.tracker.refreshDeviceList();
			/* intend case, do nothing between these two case */
		case 4004: {
			final int deviceId = message.arg1;
			this.tracker.setCurrentDevice(deviceId);
			break;
		}
		}
	}
}
