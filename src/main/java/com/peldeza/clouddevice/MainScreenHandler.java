/*
 * Runs main screen work on the handler's thread, chosen by message code. 1001 starts a
 * GeocoderTask, and 1002 to 1004 call tracker and database methods. 1005, posted by
 * DeviceStateObserver, refreshes connection and equipment views and then shares 1006's title
 * update; PreferenceChangeListener posts 1006.
 */
package com.peldeza.clouddevice;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class MainScreenHandler extends Handler {
    final MainScreenActivity activity;

    private MainScreenHandler(MainScreenActivity mainscreenactivity)
    {
        activity = mainscreenactivity;
    }
    
    @SuppressLint("HandlerLeak")
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1001:
            if(MainScreenActivity.debugLog)
                Log.v("MainScreenActivity", "receive GET_GEOCODER_ADDRESS");
            // Each 1001 makes a new GeocoderTask and replaces the field without cancelling a task
            // already running.
            activity.geocoderTask = new GeocoderTask(activity, (byte) 0);
            // executeOnExecutor exists only from Honeycomb on, where plain execute runs tasks one
            // at a time; the thread pool lets this task run beside others.
            if(Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.HONEYCOMB )
            {
            	activity.geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            			""
            	});
            }
            else
            {
            	activity.geocoderTask.execute(new String[] {
            			""
                });            	
            }
            break;
        case 1002:
            activity.initTrackerValues();
            break;
        case 1003:
            activity.saveTrackerValue(activity.currentDeviceId);
            break;
        case 1004:
            activity.moveDbToInternal();
            break;
        case 1005:
            activity.updateNoConnectionButtons();
            activity.showNoEquipmentIfNeeded();
            // falls through to refresh the title as well
        case 1006:
        	activity.updateTitle();
        	break;
        default:
        	break;
        }
    }


    MainScreenHandler(MainScreenActivity mainscreenactivity, byte dummy) {
        this(mainscreenactivity);
    }
}
