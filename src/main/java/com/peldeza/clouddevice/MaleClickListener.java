/*
 * Sets the shared gender selection to 0 and redraws the profile screen so the choice shows;
 * FemaleClickListener does the same with 1.
 */
package com.peldeza.clouddevice;

import android.util.Log;
import android.view.View;

final class MaleClickListener implements View.OnClickListener {
	final ProfileEditActivity activity;

	MaleClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		Log.v("ProfileEditActivity", "mMaleClickListener():");
		ProfileEditActivity.gender = 0;
		this.activity.refreshView();
	}
}
