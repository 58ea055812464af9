/*
 * Stores skin type 0 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the light icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinLightClickListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;

	SkinLightClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 0;
		this.owner.updateSkinSelection();
	}
}
