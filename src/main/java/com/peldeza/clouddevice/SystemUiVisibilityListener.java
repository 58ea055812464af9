/*
 * Hides the system bars again whenever they become visible and restarts the activity's hide timer.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SystemUiVisibilityListener
implements View.OnSystemUiVisibilityChangeListener {

	final WeathermapActivity activity;

	SystemUiVisibilityListener(final WeathermapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSystemUiVisibilityChange(final int visibility) {
		// 0 means no visibility flags are set, which happens when the system bars are shown.
		if (visibility == 0) {
			activity.hideSystemUi();
			activity.resetHideTimer();
		}
	}
}
