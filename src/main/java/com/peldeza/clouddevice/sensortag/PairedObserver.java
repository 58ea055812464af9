/*
 * Content observer that responds to any change by sending empty message 0 to the handler it was
 * built with, leaving the actual work to that handler.
 */
package com.peldeza.clouddevice.sensortag;

import android.database.ContentObserver;
import android.os.Handler;

final class PairedObserver extends ContentObserver {

	final PairedFragment fragment;
	Handler handler;
	public PairedObserver(PairedFragment parent, Handler handler) {
		super(handler);
		fragment = parent;
		this.handler = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		PairedFragment.noOp();
		handler.sendEmptyMessage(0);
	}
}
