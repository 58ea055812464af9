/*
 * Runs on the UI thread from NotificationListView.refresh and makes the list's adapter rebind its
 * rows.
 */
package com.peldeza.clouddevice.notification;

final class NotificationRefresher implements Runnable {
	final NotificationListView listView;

	NotificationRefresher(NotificationListView listView) {
		this.listView = listView;
	}

	@Override
	public final void run() {
		listView.adapter.notifyDataSetChanged();
	}
}
