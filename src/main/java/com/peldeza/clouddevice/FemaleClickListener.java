/*
 * Sets the shared gender selection to 1 and redraws the profile screen so the choice shows;
 * MaleClickListener does the same with 0.
 */
package com.peldeza.clouddevice;

import android.util.Log;
import android.view.View;

final class FemaleClickListener implements View.OnClickListener {
	final ProfileEditActivity activity;

	FemaleClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.v("ProfileEditActivity", "mFemaleClickListener():");
		ProfileEditActivity.gender = 1;
		activity.refreshView();
	}
}
