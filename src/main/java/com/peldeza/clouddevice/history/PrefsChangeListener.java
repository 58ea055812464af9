/*
 * Refreshes the owning view's temperature unit when the temperature setting changes; other keys
 * are ignored.
 */
package com.peldeza.clouddevice.history;

import android.content.SharedPreferences;

final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final HistoryView owner;

  PrefsChangeListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (key.equals("settings_temperature"))
    {
      owner.refresh();
    }
  }
}
