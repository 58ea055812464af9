/*
 * Handles taps on the dialog's fourth image, skin_type4_image, as bound by
 * GuideSkinSelectClickListener.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Click listener for skin type olive button in setting profile fragment.
 * 
 */
final class GuideSkinOliveClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener parent;

	GuideSkinOliveClickListener(GuideSkinSelectClickListener listener) {
		parent = listener;
	}

	@Override
	public final void onClick(View view) {
		// Writes 3 into pages.skinType on the tap itself, not on Save, then redraws the highlight.
		parent.pages.skinType = 3;
		// The dialog's tiles update now; the profile page shows the olive picture and name only
		// after Save.
		parent.refreshSkinSelection();
	}

}
