/*
 * Handles the Cancel button of the skin type dialog. A tile tapped before Cancel has already
 * changed skinType, and the page's skin label keeps its old look until a later Save.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog without changing any selection or sending any message.
 */
final class GuideSkinCancelClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener controller;
	private final Dialog mDialog;

	GuideSkinCancelClickListener(
			final GuideSkinSelectClickListener controller, final Dialog dialog) {
		this.controller = controller;
		this.mDialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		this.mDialog.dismiss();
	}
}
