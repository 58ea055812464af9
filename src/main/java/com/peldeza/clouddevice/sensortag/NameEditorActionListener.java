/*
 * Editor-action listener for the naming dialog's text field: the Done action hides the soft
 * keyboard and is consumed by returning true. Any other action returns false, so default handling
 * continues.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class NameEditorActionListener implements TextView.OnEditorActionListener {
	final BluetoothNameDialog fragment;

	NameEditorActionListener(final BluetoothNameDialog fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onEditorAction(final TextView textView, final int action, final KeyEvent keyEvent) {
		if (action == EditorInfo.IME_ACTION_DONE) {
			// The fragment must still be attached, because the input method service is obtained
			// from its activity.
			final InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.fragment.nameEdit.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
