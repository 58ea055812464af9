/*
 * Handles the Done action on a text field in the user guide. It hides the soft keyboard and moves
 * focus to the save button.
 */
package com.peldeza.clouddevice;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class HideKeyboardEditorActionListener
implements TextView.OnEditorActionListener {

	final UserGuidePages pages;

	HideKeyboardEditorActionListener(final UserGuidePages pages) {
		this.pages = pages;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			final InputMethodManager inputManager =
					(InputMethodManager) pages.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token is taken from emailInput, not from v, so the keyboard is hidden for
			// that field's window.
			inputManager.hideSoftInputFromWindow(
					pages.emailInput.getWindowToken(), 0);

			pages.saveButton.requestFocus();

			handled = true;
		}
		// Returning true consumes Done; any other action returns false, so the default editor
		// handling still runs.
		return handled;
	}
}
