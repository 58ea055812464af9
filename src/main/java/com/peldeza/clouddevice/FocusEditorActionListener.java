/*
 * Listens for keyboard editor actions on a ProfileEditActivity text field. Only IME_ACTION_DONE is
 * handled; every other action id returns false so the field's default behaviour still runs.
 */
package com.peldeza.clouddevice;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class FocusEditorActionListener implements
		TextView.OnEditorActionListener {
	final ProfileEditActivity activity;

	FocusEditorActionListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView paramTextView, int id,
			KeyEvent keyEvent) {
		boolean bool = false;
		// Done moves focus to the email field and consumes the action.
		if (id == EditorInfo.IME_ACTION_DONE) {
			this.activity.emailEdit
					.requestFocus();
			bool = true;
		}
		return bool;
	}
}
