/*
 * Handler bound to a TroubleShootingActivity that finishes it when message code 2 arrives and
 * ignores every other code.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;

/**
 * Handler class for TroubleShootingActivity.
 */
final class TroubleShootingHandler extends Handler {

	final TroubleShootingActivity activity;

	TroubleShootingHandler(TroubleShootingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Only code 2 has an action; any other what value falls to default and does nothing.
		case 2:
			activity.finish(); // finish TroubleShootingActivity
			break;

		default:
			break;
		}
	}

}
