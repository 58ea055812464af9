/*
 * Content observer that responds to any change by sending empty message 2 to the handler it was
 * given.
 */
package com.peldeza.clouddevice.sensortag;

import android.database.ContentObserver;
import android.os.Handler;

final class SearchObserver extends ContentObserver {
	final SearchActivity activity;

	public SearchObserver(SearchActivity context, Handler handler) {
		super(handler);
		activity = context;
		this.handler = handler;
	}
	
	Handler handler;
	
	@Override
	public final void onChange(boolean selfChange) {
		SearchActivity.noOp();
		handler.sendEmptyMessage(2);
	}

}
