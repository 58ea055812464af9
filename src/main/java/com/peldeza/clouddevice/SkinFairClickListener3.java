package com.peldeza.clouddevice;

import android.view.View;

final class SkinFairClickListener3 implements View.OnClickListener {
        final SkinSelectClickListener2 owner;

        SkinFairClickListener3(SkinSelectClickListener2 owner) {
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
