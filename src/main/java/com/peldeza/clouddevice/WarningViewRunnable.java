/*
 * Work that TrackerDataReceiver posts to the UI thread; it refreshes the tracker fragment's
 * warning icons, reaching the fragment through the receiver.
 */
package com.peldeza.clouddevice;

final class WarningViewRunnable implements Runnable {
        final TrackerDataReceiver receiver;

        WarningViewRunnable(TrackerDataReceiver receiver) {
                super();
                this.receiver = receiver;
                return;
        }

	@Override
	public final void run() {
		this.receiver.tracker.updateWarningIcons();
		return;
	}
}
