/*
 * Keeps the activity's userName and emailAddress fields in step with preference changes to those
 * two keys.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;

/**
 * Preference change listener for UserGuideActivity.
 * 
 */
final class UserGuidePreferenceListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	final UserGuideActivity activity;

	UserGuidePreferenceListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSharedPreferenceChanged(
			final SharedPreferences settings, final String key) {
		// A null key is skipped. Both fields are reread from activity.prefs rather than the passed
		// settings, with null when a value is absent.
		if ((key != null) && (key.equals("user_name")
				|| key.equals("email_address"))) {
			activity.userName = activity.prefs.getString("user_name", null);
			activity.emailAddress = activity.prefs.getString("email_address",
					null);
		}
	}

}
