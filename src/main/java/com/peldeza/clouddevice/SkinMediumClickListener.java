/*
 * Stores skin type 2 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the medium icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinMediumClickListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;

	SkinMediumClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 2;
		this.owner.updateSkinSelection();
	}
}
