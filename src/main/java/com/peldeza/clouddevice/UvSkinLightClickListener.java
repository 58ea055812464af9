/*
 * Handles a tap on the first skin image of the skin-type dialog. It stores 0 as the chosen skin
 * and lets the owning listener redraw all six images.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class UvSkinLightClickListener implements View.OnClickListener {
        final UvSkinSelectClickListener owner;

        UvSkinLightClickListener(UvSkinSelectClickListener owner) {
                super();
                this.owner = owner;
                return;
        }

	@Override
	public final void onClick(final View view) {
		// Static and shared, so the change is seen everywhere before the dialog is saved.
		FragmentUVDetect.mSkinValue = 0;
		this.owner.refreshSkinImages();
	}
}
