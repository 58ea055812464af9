/*
 * Receives the kind, the left-edge time and the marker time after each scroll, snap or range
 * change.
 */
package com.peldeza.clouddevice.history;

public interface RangeListener {
	void onRangeChanged(int kind, long start, long end);
}
