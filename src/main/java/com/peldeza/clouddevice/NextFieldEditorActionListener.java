/*
 * Moves focus from a text field to the email input when the user presses Done.
 */
package com.peldeza.clouddevice;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class NextFieldEditorActionListener
implements TextView.OnEditorActionListener {

	final UserGuidePages pages;

	NextFieldEditorActionListener(final UserGuidePages pages) {
		this.pages = pages;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			pages.emailInput.requestFocus();

			handled = true;
		}
		// False for other actions leaves them to the editor's default handling.
		return handled;
	}
}
