/*
 * Routes the UV fragment's messages, which the dialog button listeners send. 6001 calls
 * FragmentUVDetect.updateUI, 6002 calls updateTimer, and other codes are ignored.
 */
package com.peldeza.clouddevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class UvDetectHandler extends Handler {

	final FragmentUVDetect fragment;

	private UvDetectHandler(FragmentUVDetect fragmentuvdetect) {
		fragment = fragmentuvdetect;
	}

	UvDetectHandler(FragmentUVDetect fragmentuvdetect, byte dummy) {
		this(fragmentuvdetect);
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 6001:
			FragmentUVDetect.updateUI(fragment);
			break;

		case 6002:
			FragmentUVDetect.updateTimer(fragment);
			break;
		}
	}
}
