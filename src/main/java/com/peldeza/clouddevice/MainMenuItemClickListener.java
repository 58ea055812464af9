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

    /**
     * Positions: 0 pair, 1 temperature unit, 2 reminding, 3 user guide, 4 system settings, 5
     * share, 6 privacy, 7 feedback.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(MainScreenActivity.debugLog)
            Log.v("MainScreenActivity", (new StringBuilder("onItemClick(): position=")).append(i).append(" ,id=").append(l).toString());
        // Settings are reloaded first, so the unit toggle flips the stored value.
        activity.loadSettings();
        if(i == 0)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.PairActivity");
        else
        if(i == 2)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.RemindingActivity");
        else
        if(i == 3)
            activity.startActivityByName("com.peldeza.clouddevice", "com.peldeza.clouddevice.UserGuideActivity");
        else
        if(i == 4)
            activity.goToSystemSettings();
        else
        if(i == 5)
            activity.shareTheApp();
        else
        if(i == 7)
            activity.submitFeedback();
        else
        if(i == 6)
            activity.openPrivacyPolicy();
        else
        {
            // Any other position also saves and redraws the list, but only position 1 flips the
            // unit.
            if(i == 1)
                MainScreenActivity.useCelsius = !MainScreenActivity.useCelsius;
            activity.saveSettings();
            activity.settingsListView.invalidateViews();
        }
    }
}
