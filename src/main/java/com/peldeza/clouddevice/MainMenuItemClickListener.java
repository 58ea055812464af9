/*
 * Dispatches taps on the main settings menu by row position. Rows 0, 2 and 3 open other
 * activities, and rows 4 to 7 call activity actions. Any other row saves settings and redraws the
 * list; row 1 first flips the temperature unit.
 */
package com.peldeza.clouddevice;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MainScreenActivity activity;

    MainMenuItemClickListener(MainScreenActivity mainscreenactivity)
    {
        activity = mainscreenactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        if(MainScreenActivity.debugLog)
            Log.v("MainScreenActivity", (new StringBuilder("onItemClick(): position=")).append(position).append(" ,id=").append(id).toString());
        // Settings are reloaded on every tap, so the save below writes the loaded values with only
        // the unit changed.
        activity.loadSettings();
        if(position == 0)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.PairActivity");
        else
        if(position == 2)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.RemindingActivity");
        else
        if(position == 3)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.UserGuideActivity");
        else
        if(position == 4)
            activity.goToSystemSettings();
        else
        if(position == 5)
            activity.shareTheApp();
        else
        if(position == 7)
            activity.submitFeedback();
        else
        if(position == 6)
            activity.openPrivacyPolicy();
        else
        {
            if(position == 1)
                MainScreenActivity.useCelsius = !MainScreenActivity.useCelsius;
            activity.saveSettings();
            // invalidateViews redraws the rows, so row 1's unit highlight follows the new
            // useCelsius value.
            activity.settingsListView.invalidateViews();
        }
    }
}
