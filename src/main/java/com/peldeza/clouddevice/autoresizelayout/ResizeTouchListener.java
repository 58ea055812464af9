/*
 * Routes touches on an AutoResizeView to its items by hit-testing each item's last drawn bounds.
 * Items are scanned from last to first, so the item drawn on top gets the event first. On a down,
 * hit items are pressed from the top until one with a listener is found, and the event is
 * consumed. On a move, pending presses of items the finger has left are cancelled. On an up, the
 * topmost hit item with a listener is released.
 */
package com.peldeza.clouddevice.autoresizelayout;

import android.view.MotionEvent;
import android.view.View;

final class ResizeTouchListener implements View.OnTouchListener {
	final AutoResizeView view;

	ResizeTouchListener(AutoResizeView resizeView) {
		view = resizeView;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view.items != null && view.items.size() > 0) {
				for (int i = view.items.size() - 1; i >= 0; i--) {
					LayoutItem item = (LayoutItem) view.items.get(i);
					if (item.contains(event.getX(), event.getY())) {
						item.onPress();
						if (item.hasListener()) {
							item.onPress();
							return true;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.items != null && view.items.size() > 0) {
				for (int i = view.items.size() - 1; i >= 0; i--) {
					LayoutItem item = (LayoutItem) view.items.get(i);
					if(item.contains(event.getX(), event.getY())){
						continue;
					}
					else{
						item.cancelPress();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (view.items != null && view.items.size() > 0) {
				for (int i = view.items.size() - 1; i >= 0; i--) {
					LayoutItem item = (LayoutItem) view.items.get(i);
					if(item.contains(event.getX(), event.getY())){
						if(item.hasListener()){
							item.onRelease();
							return true;
						}						
					}else{
						item.cancelPress();
					}
				}
			}
			break;
		}
		// Returning false leaves the event unconsumed when no hit item has a listener, and for
		// every other action.
		return false;
	}
}
