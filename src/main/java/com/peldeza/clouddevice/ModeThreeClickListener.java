package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 3 first, so the refresh reads the new value.
 */
final class ModeThreeClickListener implements View.OnClickListener {
	final SkinSelectClickListener2 skinListener;

	ModeThreeClickListener(SkinSelectClickListener2 listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 3;
		skinListener.refreshSkinImages();
	}

}
