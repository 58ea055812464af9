package com.peldeza.clouddevice.autoresizelayout;

final class LongPressTask implements Runnable {
	final LayoutItem item;

	LongPressTask(LayoutItem item2) {
		this.item = item2;
	}

	/**
	 * Setting the fired flag makes onRelease treat the gesture as a long press rather than a
	 * click.
	 */
	public final void run() {
		if (this.item.longPressListener != null) {
			this.item.longPressFired = true;
			LongPressListener localLongPressListener = this.item.longPressListener;
			LayoutItem localLayoutItem = this.item;
		}
	}
}
