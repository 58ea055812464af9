/*
 * Turns touch gestures into scrolling: down records x and cancels any fling, and each move scrolls
 * and stores its travel as velocity. On up, a last move over 15 px starts a fling; otherwise the
 * graph snaps to the nearest sample.
 */
package com.peldeza.clouddevice.history;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	final DataGraph owner;

	TouchListener(final DataGraph instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			owner.touchX = event.getX();
			owner.velocity = 0;
			owner.handler.removeCallbacks(owner.scrollRunnable);
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(owner.velocity) > 15) {
				owner.frameCount = 0;
				owner.flingSpeed = 70;
				owner.handler.postDelayed(owner.scrollRunnable, 30);
			} else {
				owner.scrollTo(event.getX());
				owner.touchX = event.getX();
				owner.handler.postDelayed(owner.snapRunnable, 30);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			owner.velocity = owner.touchX - event.getX();
			owner.scrollTo(event.getX());
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the gesture's later events coming to
		// this listener.
		return true;
	}

}
