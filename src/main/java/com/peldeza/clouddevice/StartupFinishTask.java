package com.peldeza.clouddevice;

import android.content.Intent;

/**
 * Task that starts the next screen, if any, and finishes StartupActivity.
 */
final class StartupFinishTask implements Runnable {

	final StartupLaunchTask startupTask;

	/** The next screen; null when the BLE service cannot start. */
	final Intent next;

	StartupFinishTask(StartupLaunchTask startupTask) {
		this(startupTask, null);
	}

	StartupFinishTask(StartupLaunchTask startupTask, Intent next) {
		this.startupTask = startupTask;
		this.next = next;
	}

	/**
	 * Posted on the activity handler, so it runs on the main thread.
	 */
	@Override
	public final void run() {
		if (next != null) {
			startupTask.activity.startActivity(next);
		}
		// Finish StartupActivity
		startupTask.activity.finish();
	}

}
