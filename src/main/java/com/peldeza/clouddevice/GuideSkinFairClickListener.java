/*
 * Handles taps on the dialog's second image, skin_type2_image, as bound by
 * GuideSkinSelectClickListener.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Click listener for skin type fair button in setting profile fragment.
 * 
 */
final class GuideSkinFairClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener parent;

	GuideSkinFairClickListener(GuideSkinSelectClickListener listener) {
		parent = listener;
	}

	@Override
	public final void onClick(View view) {
		// Writes 1 into pages.skinType on the tap itself, not on Save, then redraws the highlight.
		parent.pages.skinType = 1;
		// Redraws only the dialog's images; the page's own skin picture and label wait for Save.
		parent.refreshSkinSelection();
	}

}
