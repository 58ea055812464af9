package com.peldeza.clouddevice;

/**
 * Task that finishes StartupActivity.
 */
final class StartupFinishTask implements Runnable {

	final StartupLaunchTask startupTask;

	StartupFinishTask(StartupLaunchTask startupTask) {
		this.startupTask = startupTask;
	}

	/**
	 * Posted on the activity handler when the BLE service cannot start.
	 */
	@Override
	public final void run() {
		// Finish StartupActivity
		startupTask.activity.finish();
	}

}
