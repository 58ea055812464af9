/*
 * Treats the keyboard Done action as a press of the save button by calling the activity's
 * saveListener with saveButton, and returns true; other actions return false for default handling.
 */
package com.peldeza.clouddevice;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SubmitEditorActionListener implements
		TextView.OnEditorActionListener {
	final ProfileEditActivity activity;

	SubmitEditorActionListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView paramTextView, int id,
			KeyEvent keyEvent) {
		boolean bool = false;
		if (id == EditorInfo.IME_ACTION_DONE) {
			this.activity.saveListener.onClick(this.activity.saveButton);
			bool = true;
		}
		return bool;
	}
}
