/*
 * Runnable that only calls finish on the TroubleShootingActivity it was built with, on whatever
 * thread runs it.
 */
package com.peldeza.clouddevice;

/**
 * Task that finishes TroubleShootingActivity.
 */
final class TroubleShootingFinishTask implements Runnable {

	final TroubleShootingActivity activity;

	TroubleShootingFinishTask(TroubleShootingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Finish TroubleShootingActivity
		activity.finish();
	}

}
