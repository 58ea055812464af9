/*
 * Handles a tap on the third skin image. It stores 2 in the shared FragmentUVDetect.mSkinValue and
 * redraws the dialog's six images with medium marked.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 2 first, so the refresh reads the new value.
 */
final class UvSkinMediumClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;

	UvSkinMediumClickListener(UvSkinSelectClickListener listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 2;
		skinListener.refreshSkinImages();
	}

}
