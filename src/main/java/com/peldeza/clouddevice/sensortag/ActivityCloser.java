/*
 * Runnable that closes the held SearchActivity by calling its finish method when run.
 */
package com.peldeza.clouddevice.sensortag;

final class ActivityCloser implements Runnable {
	final SearchActivity activity;

	ActivityCloser(SearchActivity parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
