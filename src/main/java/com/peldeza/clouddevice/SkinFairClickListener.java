/*
 * Stores skin type 1 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the fair icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinFairClickListener implements View.OnClickListener {
	 final SkinTypeDialogListener owner;

	 SkinFairClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 1;
		this.owner.updateSkinSelection();
	}
}
