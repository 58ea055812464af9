/*
 * Runs user guide page actions on the handler's thread. Message 0 updates the page dots and
 * message 1 jumps to the last page; other codes are ignored.
 */
package com.peldeza.clouddevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * SuppressLint only silences the lint warning; it has no effect at run time.
 */
@SuppressLint("HandlerLeak")
final class UserGuideHandler extends Handler {

	final UserGuidePages pages;

	private UserGuideHandler(final UserGuidePages pages) {
		this.pages = pages;
	}

	UserGuideHandler(final UserGuidePages pages, final byte unused) {
		this(pages);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what)
		{
			case 0:
				UserGuidePages.updateDots(pages);
				break;
			case 1:
				UserGuidePages.goToLastPage(pages);
				break;
		}
	}
}
