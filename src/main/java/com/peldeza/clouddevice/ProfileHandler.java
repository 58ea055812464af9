/*
 * Handles messages for ProfileEditActivity: what 0, sent by SaveDialogListener, calls refreshView,
 * and every other message is ignored.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;

final class ProfileHandler extends Handler {
	final ProfileEditActivity activity;

	private ProfileHandler(ProfileEditActivity activity) {
		this.activity = activity;
	}

	ProfileHandler(ProfileEditActivity activity, byte flag) {
		this(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.activity.refreshView();
			return;
		}
	}
}
