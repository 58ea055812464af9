/*
 * Handles a tap on the second skin image of the skin-type dialog. It marks the fair skin as chosen
 * through the shared static value and then has the owning listener redraw the images.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class UvSkinFairClickListener implements View.OnClickListener {
        final UvSkinSelectClickListener owner;

        UvSkinFairClickListener(UvSkinSelectClickListener owner) {
                super();
                this.owner = owner;
                return;
        }

	@Override
	public final void onClick(final View l) {
		// Value 1 marks fair; the redraw clears the previous highlight right away.
		FragmentUVDetect.mSkinValue = 1;
		this.owner.refreshSkinImages();
	}
}
