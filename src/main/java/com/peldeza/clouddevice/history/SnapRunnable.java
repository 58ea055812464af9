/*
 * After a drag or fling, finds the sample from the last redraw's firstIndex–lastIndex range whose
 * x is nearest markerX. It scrolls so that sample sits exactly under the marker and reports the
 * range. If there is no data or no close sample, emptyCallback is called, so it must be set.
 */
package com.peldeza.clouddevice.history;

import com.peldeza.clouddevice.database.SensorSample;

final class SnapRunnable implements Runnable {
	final DataGraph owner;

	SnapRunnable(final DataGraph instance) {
		owner = instance;
	}

	@Override
	public final void run() {
		if (owner.getData() != null && owner.getData().size() > 0) {
			owner.getData().get(0);
			long nearestTime = -1;
			long time;
			float distance;
			float nearestDistance = owner.viewWidth;
			for (int i = owner.firstIndex; i < owner.lastIndex; i++) {
				time = ((SensorSample) owner.getData().get(i)).getDateTime();
				distance = (time - owner.viewTime) / owner.span
						* owner.pixelsPerUnit;
				if (Math.abs(distance - owner.markerX) < nearestDistance) {
					nearestDistance = Math.abs(distance - owner.markerX);
					nearestTime = time;
				}
			}
			// The search only accepts samples closer than viewWidth, and the snap needs less than
			// 3 divisions, or 192 px at width 640.
			if (nearestTime != -1 && nearestDistance < 3 * owner.pixelsPerUnit) {
				long milliseconds = (long) (owner.divisions
						* owner.span - owner.divisions * owner.span
						* 190f / 640f);
				owner.setViewTime(nearestTime - milliseconds);
				owner.invalidate();

				if (owner.listener != null) {
					owner.listener.onRangeChanged(owner.kind, owner.viewTime,
							owner.viewTime + milliseconds);
				}
			}else {
				owner.emptyCallback.onEmpty();
			}
		}else {
			owner.emptyCallback.onEmpty();
		}
	}
}
