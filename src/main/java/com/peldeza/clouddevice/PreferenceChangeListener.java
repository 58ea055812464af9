/*
 * Keeps the main screen in step with its preferences. A changed "user_name" is reread and shown in
 * the name view when that view exists. A changed "current_device_id" posts 1006 so the handler
 * refreshes the title.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainScreenActivity activity;

    PreferenceChangeListener(MainScreenActivity mainscreenactivity)
    {
        activity = mainscreenactivity;
    }

    public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s)
    {
        Log.d("MainScreenActivity", (new StringBuilder("onSharedPreferenceChanged(): ")).append(s).append(" is changed.").toString());
        if(s != null && s.equals("user_name") && null != activity.userNameText)
        {
            activity.userName = sharedpreferences.getString("user_name", null);
            activity.userNameText.setText(activity.userName);
        }
        // Posting instead of calling updateTitle defers the refresh to the handler's thread.
        if(s != null && s.equals("current_device_id"))
        	activity.messageHandler.sendEmptyMessage(1006);
    }
}
