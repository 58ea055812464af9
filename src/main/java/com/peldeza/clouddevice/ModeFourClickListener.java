package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 4 first, so the refresh reads the new value.
 */
final class ModeFourClickListener implements View.OnClickListener {
	final SkinSelectClickListener2 skinListener;

	ModeFourClickListener(SkinSelectClickListener2 listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 4;
		skinListener.refreshSkinImages();
	}

}
