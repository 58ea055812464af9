/*
 * Handles a tap on the sixth skin image. It stores 5 in the shared FragmentUVDetect.mSkinValue and
 * redraws the dialog's six images with black marked.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 5 first, so the refresh reads the new value.
 */
final class UvSkinBlackClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;

	UvSkinBlackClickListener(UvSkinSelectClickListener listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 5;
		skinListener.refreshSkinImages();
	}

}
