/*
 * Watches shared preferences for the UV key, copies the new value into the static
 * FragmentUVDetect.mUVValue, then sends message 6001 to the fragment's handler.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;

final class UvPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final FragmentUVDetect detect;

    UvPrefsListener(FragmentUVDetect detect) {
            super();
            this.detect = detect;
            return;
    }
	
	@Override
	public final void onSharedPreferenceChanged(
						final SharedPreferences prefs,
						final String key) {
		Log.d("FragmentUVDetect", "onSharedPreferenceChanged(): " + key + " is changed.");
		
		if (null != key && key.equals("current_device_uv")) {
			// Stored before sending 6001 so the handler, which runs later, reads the new value;
			// being static, it is shared by every fragment instance.
			FragmentUVDetect.mUVValue = prefs.getInt("current_device_uv", 0);
			this.detect.handler.sendEmptyMessage(6001);
		}
	}
}
