package com.peldeza.clouddevice;

import android.view.KeyEvent;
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
		// 6 is EditorInfo.IME_ACTION_DONE. Done moves focus to the email field and consumes the
		// action.
		if (id == 6) {
			this.activity.emailEdit
					.requestFocus();
			bool = true;
		}
		return bool;
	}
}
