/*
 * Confirms the skin-type dialog. The image taps have already put the chosen value in
 * FragmentUVDetect.mSkinValue, so saving only sends message 6001 to the fragment's handler and
 * closes the dialog.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.view.View;

final class UvSkinSaveClickListener implements View.OnClickListener {
	final UvSkinSelectClickListener skinListener;
	private final Dialog dialog;

	UvSkinSaveClickListener(UvSkinSelectClickListener listener, Dialog dialog1) {
		skinListener = listener;
		dialog = dialog1;
	}

	/**
	 * Queues message 6001, then dismisses. The handler runs the message later, on its own thread.
	 */
	public final void onClick(View v) {
		skinListener.detect.handler.sendEmptyMessage(6001);
		dialog.dismiss();
	}
}
