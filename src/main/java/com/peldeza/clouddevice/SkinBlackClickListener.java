/*
 * Stores skin type 5 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the black icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinBlackClickListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;

	SkinBlackClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 5;
		this.owner.updateSkinSelection();
	}
}
