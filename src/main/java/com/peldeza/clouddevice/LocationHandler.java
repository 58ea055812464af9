/*
 * Handler for the location selection screen. It acts only on message 1001, which JsonLocationTask
 * sends after a successful venue search, and answers it by rebuilding the Foursquare location list
 * from the activity's venues.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LocationHandler extends Handler {

    final LocationSelectActivity activity;

    private LocationHandler(LocationSelectActivity locationselectactivity)
    {
        activity = locationselectactivity;
    }
    
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1001:
        	if(LocationSelectActivity.DEBUG_LOG)
                Log.v("LocationSelectActivity", "receive UPDATE_FOURSQUARE_LISTVIEW");
            LocationSelectActivity.buildFourSquareLocationList(activity);
            break;
        default:
        	break;
        }
    }


    /**
     * The byte argument only selects this package-visible constructor; its value is ignored.
     */
    LocationHandler(LocationSelectActivity locationselectactivity, byte dummy) {
        this(locationselectactivity);
    }
}
