/*
 * Dismisses the dialog it was built with and does nothing else, so a skin type already tapped
 * stays in ProfileEditActivity.skinType because nothing here resets it.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;
	private final Dialog dialog;

	CancelDialogListener(SkinTypeDialogListener dialogListener, Dialog paramDialog) {
		this.owner = dialogListener;
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
