package com.peldeza.clouddevice;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.peldeza.clouddevice.sensortag.BLEService;

/**
 * Task that waits for the BLE service and then launches the next activity.
 */
final class StartupLaunchTask implements Runnable {

	final StartupActivity activity;

	StartupLaunchTask(StartupActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sleeps while waiting, so it must run off the main thread. Starting the next screen and
	 * finishing the activity go through its handler.
	 */
	@Override
	public final void run() {

		long time = System.currentTimeMillis();
		
		if (!CloudDeviceApplication.getInstance().startBleService() ) {
			activity.handler.post(new StartupFinishTask(this)); // and then StartupFinishTask will run
		
		} else {
			// Polls once a second, up to 15 times, so the wait lasts about 15 seconds at most.
			int count = 15;
			while (BLEService.getInstance() == null && count > 0) {	// wait for the service to start
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count --;
			}

			if (BLEService.getInstance() == null) {
				Log.v(activity.receiverName, "BLEService Error?");
				activity.handler.post(new StartupFinishTask(this));
			} else {
				Intent intent = new Intent();
				if (! activity.firstTimeInit) { 
					// If not first time user, then proceed to main screen
					intent.setComponent(new ComponentName("com.peldeza.clouddevice","com.peldeza.clouddevice.MainScreenActivity"));
				} else { //第一次进入系统,会出现用户引导界面 UserGuideActivity
					// No history keeps the guide off the back stack.
					intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.setComponent(new ComponentName("com.peldeza.clouddevice","com.peldeza.clouddevice.UserGuideActivity"));
				}
				long diff = System.currentTimeMillis() - time;
				// Keeps the startup screen up for at least one second from the start of run. A
				// service ready after 300 ms adds a 700 ms sleep.
				long delta = 1000 - diff;
				if (delta > 0) {
					try {
						Thread.sleep(delta);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				activity.handler.post(new StartupFinishTask(this, intent)); // starts the next screen, then finishes
			}

		}
	}

}
