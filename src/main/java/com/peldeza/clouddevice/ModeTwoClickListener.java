package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 2 first, so the refresh reads the new value.
 */
final class ModeTwoClickListener implements View.OnClickListener {
	final SkinSelectClickListener2 skinListener;

	ModeTwoClickListener(SkinSelectClickListener2 listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 2;
		skinListener.refreshSkinImages();
	}

}
