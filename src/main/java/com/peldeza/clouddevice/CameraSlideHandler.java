/*
 * Drives the refresh of the six template views of a CameraSlidePageFragment through its message
 * queue. MSG_GET_TRACKER_VALUE reloads settings and queues 8002 to 8007, one per template. Queued
 * messages run in order on the handler's thread after the current one returns.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;

final class CameraSlideHandler extends Handler {

	final CameraSlidePageFragment fragment;

	private CameraSlideHandler(final CameraSlidePageFragment fragment) {
		this.fragment = fragment;
	}

	CameraSlideHandler(final CameraSlidePageFragment fragment, final byte unused) {
		this(fragment);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what)
		{
			case CameraSlidePageFragment.MSG_GET_TRACKER_VALUE:
				// Settings are reloaded here before 8002 is queued, which is why the 8002 case
				// updates without its own reload.
				fragment.loadSettings();
				// The six messages queue behind the current one, so each template update runs as
				// its own step.
				fragment.messageHandler.sendEmptyMessage(8002);
				fragment.messageHandler.sendEmptyMessage(8003);
				fragment.messageHandler.sendEmptyMessage(8004);
				fragment.messageHandler.sendEmptyMessage(8005);
				fragment.messageHandler.sendEmptyMessage(8006);
				fragment.messageHandler.sendEmptyMessage(8007);
				break;
			case 8002:
				fragment.updateTemplate01();
				break;
			case 8003:
				fragment.loadSettings();
				fragment.updateTemplate02();
				break;
			case 8004:
				fragment.loadSettings();
				fragment.updateTemplate03();
				break;
			case 8005:
				fragment.loadSettings();
				fragment.updateTemplate04();
				break;
			case 8006:
				fragment.loadSettings();
				fragment.updateTemplate05();
				break;
			case 8007:
				fragment.loadSettings();
				fragment.updateTemplate06();
				break;
		}
	}
}
