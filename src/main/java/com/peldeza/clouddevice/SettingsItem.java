/*
 * One settings row: a title string resource and two flags, both 0 at start. The adapter shows a
 * toggle only when both are non-zero.
 */
package com.peldeza.clouddevice;

public final class SettingsItem {
    final MainScreenActivity activity;
    public int switchable;
    public int titleResId;
    public int toggleable;

    public SettingsItem(MainScreenActivity mainscreenactivity, int i)
    {
        activity = mainscreenactivity;
        titleResId = i;
        switchable = 0;
        toggleable = 0;
    }
}
