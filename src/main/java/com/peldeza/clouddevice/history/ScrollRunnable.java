/*
 * One fling frame, reposted every 30 ms: it scrolls flingSpeed pixels in the last drag's direction
 * and lowers the speed by 3. After 20 frames (starting from 70, about 770 px in all) or once the
 * speed turns negative, it posts snapRunnable.
 */
package com.peldeza.clouddevice.history;

final class ScrollRunnable implements Runnable {
	final DataGraph owner;

	ScrollRunnable(final DataGraph instance) {
		owner = instance;
	}

	@Override
	public final void run() {
		if (owner.frameCount < 20) {
			owner.frameCount ++;
			owner.flingSpeed -= 3;
			if (owner.flingSpeed < 0) {
				owner.flingSpeed = 0;
				owner.handler.postDelayed(owner.snapRunnable, 30);
			} else {
				if (owner.velocity > 0)
					owner.scrollTo(owner.touchX - owner.flingSpeed);
				else
					owner.scrollTo(owner.touchX + owner.flingSpeed);
				owner.handler.postDelayed(owner.scrollRunnable, 30);
			}
		} else {
			owner.handler.postDelayed(owner.snapRunnable, 30);
		}
	}
}
