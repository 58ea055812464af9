/*
 * Runnable that closes the given main screen activity by calling finish when it runs.
 */
package com.peldeza.clouddevice;

final class FinishActivityRunnable implements Runnable {

	final MainScreenActivity activity;

	FinishActivityRunnable(MainScreenActivity mainscreenactivity) {
		activity = mainscreenactivity;
	}

	public final void run() {
		activity.finish();
	}
}
