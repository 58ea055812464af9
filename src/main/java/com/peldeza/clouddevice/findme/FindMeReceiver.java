/*
 * Toggles the find-me alarm on a key-event broadcast: the first event starts the ringing service,
 * and the next event, while it is still registered, stops the ringing.
 */
package com.peldeza.clouddevice.findme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class FindMeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("FindMeReceiver", "onReceive = " + action);
		if(action.equals("com.peldeza.ble.ACTION_KEY_EVENT")) {
	        SharedPreferences settings = context.getSharedPreferences("settings", 0);
	        // When the preference is missing it defaults to 1, so find-me stays enabled unless
	        // another value has been stored.
	        boolean allowFindMe = settings.getInt("allow_find_me", 1) == 1;
	        Log.v("FindMeReceiver", "allowFindMe = " + allowFindMe);
	        if (allowFindMe){
				final FindMeIntentService service = FindMeIntentService.getInstance();
				if (service != null){
					service.stopRinging();
				}else{
					FindMeIntentService.startFindMe(context);
				}
			}
		}	
	}

}
