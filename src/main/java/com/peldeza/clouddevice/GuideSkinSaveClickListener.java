/*
 * Handles the Save button of the skin type dialog. The tiles have already set skinType, so Save
 * only triggers the page's redraw.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

/**
 * Confirms the dialog by queueing message 0 on the pages handler, then closing it.
 */
final class GuideSkinSaveClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener controller;
	private final Dialog mDialog;

	GuideSkinSaveClickListener(
			final GuideSkinSelectClickListener controller, final Dialog dialog) {
		this.controller = controller;
		this.mDialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		// Only queued here, so it is handled on the handler's thread after this click returns.
		this.controller.pages.handler.sendEmptyMessage(0);
		// The dialog closes before message 0 is handled, so the page redraw happens with the
		// dialog already gone.
		this.mDialog.dismiss();
	}
}
