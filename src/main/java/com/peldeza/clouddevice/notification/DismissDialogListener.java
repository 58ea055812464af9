/*
 * Closes the dialog it was built with on any click; the long-click listener it also stores is not
 * used by onClick.
 */
package com.peldeza.clouddevice.notification;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	final NotificationLongClickListener listener;
	private final Dialog dialog;

	DismissDialogListener(NotificationLongClickListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
