/*
 * Handles taps on the dialog's first image, skin_type1_image, as bound by
 * GuideSkinSelectClickListener.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Click listener for skin type light button in setting profile fragment.
 * 
 */
final class GuideSkinLightClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener parent;

	GuideSkinLightClickListener(GuideSkinSelectClickListener listener) {
		parent = listener;
	}

	@Override
	public final void onClick(View view) {
		// Writes 0 into pages.skinType on the tap itself, not on Save, then redraws the highlight.
		parent.pages.skinType = 0;
		// Only the dialog's tiles change here; the profile page's picture and label are redrawn
		// after Save.
		parent.refreshSkinSelection();
	}

}
