/*
 * Click handler that only dismisses the given dialog. It does no logging and changes none of the
 * fragment's UVI settings.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class FragmentDismissClickListener implements View.OnClickListener {
	final FragmentUVDetect fragment;
	private final Dialog dialog;

	FragmentDismissClickListener(FragmentUVDetect fragmentuvdetect, Dialog dialog1) {
		fragment = fragmentuvdetect;
		dialog = dialog1;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
