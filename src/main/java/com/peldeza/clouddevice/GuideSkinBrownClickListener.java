/*
 * Handles taps on the dialog's fifth skin tile. The pick goes straight into the page's skinType,
 * so Cancel leaves it in place.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Selects skin type 4 on the profile page, then redraws the choices.
 */
final class GuideSkinBrownClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener controller;

	GuideSkinBrownClickListener(final GuideSkinSelectClickListener controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v) {
		// 4 indexes the brown entries of the page's image and name arrays.
		this.controller.pages.skinType = 4;
		// The value must be set first so the refresh shows the new pick.
		this.controller.refreshSkinSelection();
	}
}
