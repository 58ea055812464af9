package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 5 first, so the refresh reads the new value.
 */
final class ModeFiveClickListener implements View.OnClickListener {
	final SkinSelectClickListener2 skinListener;

	ModeFiveClickListener(SkinSelectClickListener2 listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 5;
		skinListener.refreshSkinImages();
	}

}
