/*
 * Handles taps on the dialog's sixth skin tile. The pick goes straight into the page's skinType,
 * so Cancel leaves it in place.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Selects skin type 5 on the profile page, then redraws the choices.
 */
final class GuideSkinBlackClickListener implements View.OnClickListener {

	final GuideSkinSelectClickListener controller;

	GuideSkinBlackClickListener(final GuideSkinSelectClickListener controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v) {
		// 5 indexes the black entries of the page's image and name arrays, the last of six.
		this.controller.pages.skinType = 5;
		// The value must be set first so the refresh shows the new pick.
		this.controller.refreshSkinSelection();
	}
}
