/*
 * Handles a tap on the fourth skin image. It stores 3 in the shared FragmentUVDetect.mSkinValue
 * and redraws the dialog's six images with olive marked.
 */
package com.peldeza.clouddevice;

import android.view.View;

/**
 * Sets skin value 3 first, so the refresh reads the new value.
 */
final class UvSkinOliveClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;

	UvSkinOliveClickListener(UvSkinSelectClickListener listener) {
		skinListener = listener;
	}

	public final void onClick(View view) {
	    FragmentUVDetect.mSkinValue = 3;
		skinListener.refreshSkinImages();
	}

}
