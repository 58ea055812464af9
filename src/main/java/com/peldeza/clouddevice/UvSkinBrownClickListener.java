/*
 * Handles a tap on the fifth skin image. It stores 4 in the shared FragmentUVDetect.mSkinValue and
 * redraws the dialog's six images with brown marked.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 4 first, so the refresh reads the new value.
 */
final class UvSkinBrownClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;

	UvSkinBrownClickListener(UvSkinSelectClickListener listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 4;
		skinListener.refreshSkinImages();
	}

}
