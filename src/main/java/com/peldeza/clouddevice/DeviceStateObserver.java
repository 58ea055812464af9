/*
 * Content observer that posts message 1005 to the main screen's handler on every change. The
 * handler then refreshes the no-connection buttons, the no-equipment view and the title.
 */
package com.peldeza.clouddevice;

import android.database.ContentObserver;
import android.os.Handler;

public final class DeviceStateObserver extends ContentObserver {
    final MainScreenActivity activity;

    DeviceStateObserver(MainScreenActivity mainscreenactivity, Handler handler)
    {
        super(handler);
        activity = mainscreenactivity;
    }

    public final void onChange(boolean selfChange)
    {
        activity.messageHandler.sendEmptyMessage(1005);
    }
}
