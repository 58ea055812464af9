/*
 * Switches the notification panel between a loading label and its list, depending on whether the
 * message manager holds any notifications, and refreshes the list when it is shown.
 */
package com.peldeza.clouddevice.notification;

import android.view.View;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

import java.util.List;

final class LoadingStateUpdater implements Runnable {
	final NotificationPanel owner;

	LoadingStateUpdater(NotificationPanel panel) {
		owner = panel;
	}

	@Override
	public final void run() {
		// Both the manager lookup and the loading label use the static activity held by
		// NotificationPanel.
		List list = NotificationMsgManager.getInstance(NotificationPanel.activity).getNotifications();
		// A null list is treated like an empty one.
		if (list != null && list.size() > 0) {
			((TextView) NotificationPanel.activity.findViewById(R.id.loading)).setVisibility(View.GONE);
			owner.listView.setVisibility(View.VISIBLE);
			owner.listView.refresh();
		} else {
			((TextView) NotificationPanel.activity.findViewById(R.id.loading)).setVisibility(View.VISIBLE);
			owner.listView.setVisibility(View.GONE);
		}
	}
}
