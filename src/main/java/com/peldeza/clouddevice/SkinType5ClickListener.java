package com.peldeza.clouddevice;

import android.view.View;

/**
 * Selects skin type 5 in the shared static selection, then redraws the choices.
 */
final class SkinType5ClickListener implements View.OnClickListener {

	final SkinSelectClickListener controller;

	SkinType5ClickListener(final SkinSelectClickListener controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v) {
		UserGuidePages.skinTypeSelect = 5;
		// The static value must be set first so the refresh shows the new pick.
		this.controller.refreshSkinSelection();
	}
}
