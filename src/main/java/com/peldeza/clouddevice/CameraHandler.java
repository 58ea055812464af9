/*
 * Routes messages on the handler's thread to the camera fragment, chosen by the message code. Code
 * 2001 loads the captured image, 2002 refreshes the flash indicator and 2003 clicks the capture
 * button. Other codes are ignored.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

// Handler callback
final class CameraHandler extends Handler {

	final FragmentCamera fragment;

	private CameraHandler(final FragmentCamera fragment) {
		this.fragment = fragment;
	}

	/**
	 * The byte argument is never read; this constructor only forwards to the private one.
	 */
	CameraHandler(final FragmentCamera fragment, final byte unused) {
		this(fragment);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what)
		{
			case 2002:
				fragment.updateCameraFlashIndicator();
				break;
			case 2001:
				if (FragmentCamera.debugEnabled) {
					Log.v("FragmentCamera", "receive MSG_LOAD_SELECT_IMAGE");
				}
				fragment.loadCapturedImage();
				break;
			case 2003:
				if (FragmentCamera.debugEnabled) {
					Log.v("FragmentCamera", "receive MSG_CAPTURE");
				}
				((ImageView) fragment.getActivity()
						.findViewById(R.id.button_camera_capture)).performClick();
				break;
		}
	}
}
