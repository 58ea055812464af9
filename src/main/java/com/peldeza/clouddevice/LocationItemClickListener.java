/*
 * Handles a tap on a venue row. It reads the row's "text1" value from the activity's venue list,
 * saves it as "address_foursquare" in the private "settings" preferences and closes the selection
 * screen.
 */
package com.peldeza.clouddevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class LocationItemClickListener implements AdapterView.OnItemClickListener {
    final LocationSelectActivity activity;

    LocationItemClickListener(LocationSelectActivity locationselectactivity)
    {
        activity = locationselectactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Map map = (Map)activity.venueList.get(i);
        String selectedText;
        // A null row map leaves selectedText null, and putString with a null value removes any
        // stored address.
        if(map != null)
            selectedText = (String)map.get("text1");
        else
            selectedText = null;
        if(LocationSelectActivity.DEBUG_LOG)
            Log.d("LocationSelectActivity", (new StringBuilder("mListView onItemClick(): position=")).append(i).append(" ,selText=").append(selectedText).toString());
        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("address_foursquare", selectedText);
        // commit writes synchronously, so the address is stored before finish closes the screen.
        editor.commit();
        activity.finish();
    }
}
