/*
 * Stores skin type 4 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the brown icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinBrownClickListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;

	SkinBrownClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 4;
		this.owner.updateSkinSelection();
	}
}
