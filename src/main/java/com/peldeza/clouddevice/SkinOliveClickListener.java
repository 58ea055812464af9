/*
 * Stores skin type 3 in ProfileEditActivity.skinType and has the dialog owner redraw the icons so
 * only the olive icon shows selected.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class SkinOliveClickListener implements View.OnClickListener {
	final SkinTypeDialogListener owner;

	SkinOliveClickListener(SkinTypeDialogListener dialogListener) {
		this.owner = dialogListener;
	}

	@Override
	public final void onClick(View view) {
		ProfileEditActivity.skinType = 3;
		this.owner.updateSkinSelection();
	}
}
