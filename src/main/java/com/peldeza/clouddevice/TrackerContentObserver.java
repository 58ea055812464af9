/*
 * Turns each change reported for an observed content URI into message 4003 on the tracker
 * fragment's handler, which refreshes the device list before selecting a device.
 */
package com.peldeza.clouddevice;

import android.database.ContentObserver;
import android.os.Handler;

final class TrackerContentObserver extends ContentObserver {
        final FragmentTracker tracker;

	TrackerContentObserver(FragmentTracker tracker, Handler handler) {
                // The handler given here decides which thread onChange is delivered on.
                super(handler);
                this.tracker = tracker;
                return;
        }
                
	@Override
	public final void onChange(final boolean selfChange) {
		// An empty message has arg1 0, so 4003 ends by calling setCurrentDevice(0).
		this.tracker.handler.sendEmptyMessage(4003);
		return;
	}
}
