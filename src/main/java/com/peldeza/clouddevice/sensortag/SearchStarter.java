/*
 * Runnable that calls startScan on the held SearchActivity when it runs.
 */
package com.peldeza.clouddevice.sensortag;

final class SearchStarter implements Runnable {

	final SearchActivity activity;

	SearchStarter(SearchActivity context) {
		activity = context;
	}

	@Override
	public final void run() {
		activity.startScan();
	}
}
