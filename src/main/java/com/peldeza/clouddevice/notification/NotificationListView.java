/*
 * A ListView built in code that owns a NotificationAdapter; refresh asks for a rebind on the UI
 * thread, and release detaches the adapter and frees it.
 */
package com.peldeza.clouddevice.notification;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

public final class NotificationListView extends ListView {
	
	NotificationAdapter	adapter		= null;
	private Activity	activity	= null;

	public NotificationListView(Activity activity) {
		
		super(activity);
		
		if (adapter == null && activity != null) {
			adapter = new NotificationAdapter(activity);
			setAdapter(adapter);
		}
		this.activity = activity;
	}
	
	public final void refresh() {		
		if (adapter != null && activity != null) {
			// notifyDataSetChanged has to run on the UI thread, so refresh can be called from
			// other threads.
			activity.runOnUiThread(new NotificationRefresher(this));
		}
	}

	public final void release() {
		Log.v("NotificationListView", "release");
		clearDisappearingChildren();
		setDivider(null);
		setAdapter(null);
		if (adapter != null) adapter.release();
		adapter		= null;
		activity	= null;
	}
}
