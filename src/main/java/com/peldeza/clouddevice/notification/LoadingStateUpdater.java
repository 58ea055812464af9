package com.peldeza.clouddevice.notification;

import android.widget.TextView;

import com.peldeza.clouddevice.R;

import java.util.List;

/**
 * Runnable that shows the loading text when there are no notifications, or the list view when
 * there are some.
 */
final class LoadingStateUpdater implements Runnable {
	final NotificationPanel owner;

	LoadingStateUpdater(NotificationPanel panel) {
		owner = panel;
	}

	@Override
	public final void run() {
		List list = NotificationMsgManager.getInstance(NotificationPanel.activity).getNotifications();
		// A null list is treated like an empty one. setVisibility(8) is View.GONE and 0 is
		// View.VISIBLE.
		if (list != null && list.size() > 0) {
			((TextView) NotificationPanel.activity.findViewById(R.id.loading)).setVisibility(8);
			owner.listView.setVisibility(0);
			owner.listView.refresh();
		} else {
			((TextView) NotificationPanel.activity.findViewById(R.id.loading)).setVisibility(0);
			owner.listView.setVisibility(8);
		}
	}
}
