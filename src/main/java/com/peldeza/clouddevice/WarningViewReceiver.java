/*
 * Broadcast receiver for the notification update-warning-view action. It posts a
 * WarningViewUpdateRunnable to the main screen's UI thread, which refreshes the notification icon;
 * other actions are ignored.
 */
package com.peldeza.clouddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WarningViewReceiver extends BroadcastReceiver {
    final MainScreenActivity activity;

    WarningViewReceiver(MainScreenActivity mainscreenactivity)
    {
        activity = mainscreenactivity;
    }

    public final void onReceive(Context context, Intent intent)
    {
    	if("com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW".equals(intent.getAction())){
    		activity.runOnUiThread(new WarningViewUpdateRunnable(this));
    	}		
    }
}
