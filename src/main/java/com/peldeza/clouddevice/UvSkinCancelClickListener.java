/*
 * Closes the skin-type dialog without sending anything. A value already stored by an image tap
 * stays in FragmentUVDetect.mSkinValue, because nothing here restores the earlier one.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class UvSkinCancelClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;
	private final Dialog dialog;

	UvSkinCancelClickListener(UvSkinSelectClickListener listener, Dialog dialog1) {
		skinListener = listener;
		dialog = dialog1;
		
	}

	/**
	 * Only dismisses the dialog. No skin value is set and no message is sent.
	 */
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
