package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final SkinSelectClickListener2 skinListener;
	private final Dialog dialog;

	DismissDialogClickListener(SkinSelectClickListener2 listener, Dialog dialog1) {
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
