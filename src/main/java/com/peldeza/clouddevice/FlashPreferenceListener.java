/*
 * Listens for shared preference changes and, when the flash preference key changes, asks the
 * camera fragment's handler to refresh the flash indicator on the handler's thread.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;

final class FlashPreferenceListener implements
SharedPreferences.OnSharedPreferenceChangeListener {

	final FragmentCamera fragment;

	FlashPreferenceListener(final FragmentCamera fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences,
			final String key) {
		if (FragmentCamera.debugEnabled) {
			Log.d("FragmentCamera", "onSharedPreferenceChanged(): "
					+ key + " is changed.");
		}
		// The null check keeps a null key from reaching equals; only this key triggers the
		// refresh, other changes are only logged.
		if (key != null && key.equals("pref_camera_flash_key")) {
			// 2002 is the what-code that CameraHandler handles with updateCameraFlashIndicator.
			fragment.handler.sendEmptyMessage(2002);
		}
	}
}
