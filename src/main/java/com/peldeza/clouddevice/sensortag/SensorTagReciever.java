/*
 * Starts BLEService after boot, after a one-second pause, and stops it when Bluetooth turns off.
 * When Bluetooth begins turning off, it starts BluetoothOffTask on one thread and, on another,
 * waits while any saved device still reports a connection. Log output and the boot toast appear
 * only when mDebug is true, and it is false here.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.Iterator;
import java.util.List;

public class SensorTagReciever extends BroadcastReceiver {
	private String tag = SensorTagReciever.class.getSimpleName();
	private boolean mDebug = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Intent serviceIntent = new Intent(context,BLEService.class);
		
		if(action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			if (mDebug) Log.d(tag, "onReceive boot complete");
			
			if (mDebug) Toast.makeText(context, "start service", Toast.LENGTH_SHORT).show();
			
			// start service
			try {
				// onReceive is held for one second before the service is started.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			context.startService(serviceIntent);
			
		}
		
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        	// A missing extra yields ERROR, which matches no case, so nothing happens.
        	final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        	switch (state) {
        		case BluetoothAdapter.STATE_OFF:
        			log("Bluetooth off");
                    context.stopService(serviceIntent);
        			break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                	log("Turning Bluetooth off...");
                    // The off task and the wait that polls the connection flags each run on their own
                    // thread: onReceive runs on the main thread, which must not sleep.
                    new Thread(new BluetoothOffTask(this)).start();
                    new Thread() {
                        @Override
                        public void run() {
                            boolean continuous = true;
                    
                            // wait until no device is connected any more, at most 20 rounds
                            for (int loop = 20; continuous && loop > 0; loop--) {
                            	continuous = false;
                            	List items = SensorDataRepository.getAllDeviceItems();
                            	Iterator iterator = items.iterator();
                            	while (iterator.hasNext()) {
                            		DeviceSettings item = (DeviceSettings)iterator.next();
                            		if (item.isConnect()) {
                            			log("Waiting disconnect All!"+loop);
                            			try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
                            			continuous = true;
                            			// One connected device is enough to sleep and poll again,
                            			// so the remaining items are skipped.
                            			break;
                            		}
                            	}
                            	items.clear();
                            }
                            // Reached either when no device is connected or after 20 rounds.
                            log("Turning Bluetooth off local done.");
                        }
                    }.start();
                    break;
        		case BluetoothAdapter.STATE_TURNING_ON:
        			log("Turning Bluetooth on...");
        			break;
        	}
		}
	}
	
	private void log(String msg) {
		if (mDebug) Log.d(tag,msg);
	}
}
