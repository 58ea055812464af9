package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog without changing any selection or sending any message.
 */
final class DismissDialogClickListener2 implements View.OnClickListener {

	final SkinSelectClickListener controller;
	private final Dialog mDialog;

	DismissDialogClickListener2(
			final SkinSelectClickListener controller, final Dialog dialog) {
		this.controller = controller;
		this.mDialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		this.mDialog.dismiss();
	}
}
