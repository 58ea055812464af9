/*
 * Runnable posted by LayoutItem.onPress; after 800 ms it marks the long press as fired, which
 * makes onRelease's click condition false.
 */
package com.peldeza.clouddevice.autoresizelayout;

final class LongPressTask implements Runnable {
	final LayoutItem item;

	LongPressTask(LayoutItem item) {
		this.item = item;
	}

	public final void run() {
		if (this.item.longPressListener != null) {
			this.item.longPressFired = true;
		}
	}
}
