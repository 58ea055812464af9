/*
 * Handles taps on the dialog's third image, skin_type3_image, as bound by
 * GuideSkinSelectClickListener.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Click listener for skin type medium button in setting profile fragment.
 * 
 */
final class GuideSkinMediumClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener parent;

	GuideSkinMediumClickListener(GuideSkinSelectClickListener listener) {
		parent = listener;
	}

	@Override
	public final void onClick(View view) {
		// Writes 2 into pages.skinType on the tap itself, not on Save, then redraws the highlight.
		parent.pages.skinType = 2;
		// Only the dialog's tiles are repainted; the page's skin picture and name stay as they
		// were until Save.
		parent.refreshSkinSelection();
	}

}
