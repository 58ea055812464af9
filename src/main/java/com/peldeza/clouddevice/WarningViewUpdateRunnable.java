/*
 * Runnable that WarningViewReceiver posts to the UI thread. It calls updateNotificationIcon on the
 * receiver's activity.
 */
package com.peldeza.clouddevice;

final class WarningViewUpdateRunnable implements Runnable {

	final WarningViewReceiver receiver;

	WarningViewUpdateRunnable(WarningViewReceiver warningviewreceiver) {
		receiver = warningviewreceiver;
	}

	public final void run() {
		receiver.activity.updateNotificationIcon();
	}
}
