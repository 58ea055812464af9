/*
 * Confirms the skin type dialog. It sends message 0 to the activity's handler, which refreshes the
 * profile with the chosen skinType, then dismisses the dialog.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class SaveDialogListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;
	private final Dialog dialog;

	SaveDialogListener(SkinTypeDialogListener dialogListener, Dialog paramDialog) {
		this.owner = dialogListener;
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View view) {
		this.owner.activity.handler.sendEmptyMessage(0);
		this.dialog.dismiss();
	}
}
