/*
 * Notified by SnapRunnable when there is no data or no sample near the marker.
 */
package com.peldeza.clouddevice.history;

public interface EmptyCallback {

	void onEmpty();

}
