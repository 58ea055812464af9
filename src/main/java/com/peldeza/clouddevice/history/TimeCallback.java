/*
 * Receives a time one day, or 21 or 90 days, after viewTime when scrolling crosses a day.
 */
package com.peldeza.clouddevice.history;

public interface TimeCallback {

	void onTimeChanged(long time);

}
