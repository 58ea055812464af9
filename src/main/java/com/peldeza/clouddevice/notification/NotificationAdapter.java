/*
 * Binds the notification list held by the NotificationMsgManager singleton to the rows of a list
 * view. Every adapter method re-reads that list from the manager instead of caching it, so a
 * notifyDataSetChanged call is enough to show changes. getView inflates a row once, builds its
 * icon and four text items inside an AutoResizeView, and keeps them in a NotificationItemHolder.
 * Recycled rows reuse that holder and only get the icon, texts, relative age and alpha bound
 * again. release drops the activity and inflater and clears this activity's entries in the shared
 * AutoResizeManager.
 */
package com.peldeza.clouddevice.notification;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.autoresizelayout.AutoResizeManager;
import com.peldeza.clouddevice.autoresizelayout.AutoResizeView;
import com.peldeza.clouddevice.autoresizelayout.BitmapItem;
import com.peldeza.clouddevice.autoresizelayout.TextItem;

import java.util.List;

public final class NotificationAdapter extends BaseAdapter {

	/**
	 * Used both to reach the manager singleton and to load the relative-time strings; release sets
	 * it to null.
	 */
	private Activity	activity = null;
	private LayoutInflater inflater = null;
    
	public NotificationAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public final int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		List<NotificationItem> list = NotificationMsgManager.getInstance(activity).getNotifications();
		return list == null ? 0 : list.size();
	}
	
	@Override
	public final Object getItem(int position) {
		List<NotificationItem> list = NotificationMsgManager.getInstance(activity).getNotifications();
		return list == null ? null : list.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		List<NotificationItem> list = NotificationMsgManager.getInstance(activity).getNotifications();
		return list == null ? 0 : position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		List<NotificationItem> list = NotificationMsgManager.getInstance(activity).getNotifications();
		NotificationItemHolder holder = null;
		
		// Only a freshly inflated row builds its items; the holder stored in the tag lets recycled
		// rows skip this whole block.
		if (convertView == null) {
			
            convertView = inflater.inflate(R.layout.notification_item, null);
            
            holder = new NotificationItemHolder(this);
            convertView.setTag(holder);
            
            LinearLayout layout = (LinearLayout) convertView;
            AutoResizeView image = (AutoResizeView) layout.findViewById(R.id.image);
            image.init(layout, 530, 160);
            
            // The icon is 80 wide at left margin 10, so it ends at 90. The three left-aligned
            // texts start at margin 100, to its right, and the time text is aligned right at the
            // same top margin as the detail (119).
            BitmapItem icon = new BitmapItem(activity, 80, 80);
            icon.setMarginLeft(10);
            icon.setGravity(Gravity.LEFT);
            
            TextItem title = new TextItem(170, 30);
            // Every row overwrites these texts after this block; only the hints keep these values.
            title.setText("UVI Warning");
            title.setHint("UVI Warning");
            title.setMarginTop(32);
            title.setMarginLeft(100);
            title.setColor(Color.rgb(2, 201, 214));
            title.setGravity(Gravity.LEFT|Gravity.TOP);
            
            TextItem description = new TextItem(278, 28);
            description.setText("UVI 10 : Very high risk");
            description.setHint("UVI 10 : Very high risk");
            description.setMarginTop(68);
            description.setMarginLeft(100);
            description.setColor(Color.rgb(230, 230, 230));
            description.setGravity(Gravity.LEFT|Gravity.TOP);
            
            TextItem detail = new TextItem(192, 28);
            detail.setText("@ Near Window");
            detail.setHint("@ Near Window");
            detail.setMarginTop(119);
            detail.setMarginLeft(100);
            detail.setColor(Color.rgb(230, 230, 230));
            detail.setGravity(Gravity.LEFT|Gravity.TOP);
            
            TextItem time = new TextItem(105, 26);
            time.setText("30m ago");
            time.setHint("30m ago");
            time.setMarginTop(119);
            time.setWrapContent();
            time.setColor(Color.rgb(159, 160, 160));
            time.setGravity(Gravity.RIGHT|Gravity.TOP);
            
            image.addItem(icon);
            image.addItem(title);
            image.addItem(description);
            image.addItem(detail);
            image.addItem(time);
            
            holder.imageView = image;
            holder.iconView = icon;
            holder.titleView = title;
            holder.descriptionView = description;
            holder.locationView = detail;
            holder.timeView = time;
        }
        else {
            holder = (NotificationItemHolder) convertView.getTag();
        }
		
        convertView.setId(position);
		
		AutoResizeView imageView = holder.imageView;
		
		// set icon.
		NotificationItem item = list.get(position);
		BitmapItem iconView = holder.iconView;
		
		// Types map onto the four drawables by index: 1, 2, 3, 6, 8, 101 and 102 to
		// temperature_icon03; 4, 5, 103 and 104 to humidity_icon03; 7, 105 and 106 to uvi_icon03;
		// 301 to battery_icon. Any other type keeps the temperature icon.
		int iconId = R.drawable.temperature_icon03;
		int[] iconIds = {	R.drawable.temperature_icon03, 
							R.drawable.humidity_icon03, 
							R.drawable.uvi_icon03, 
							R.drawable.battery_icon};
		switch (item.getType()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 8:
		case 101:
		case 102:
			iconId = iconIds[0];
			break;
		case 4:
		case 5:
		case 103:
		case 104:
			iconId = iconIds[1];
			break;
		case 7:
		case 105:
		case 106:
			iconId = iconIds[2];
			break;
		case 301:
			iconId = iconIds[3];
			break;
		default:
			break;
		}
		iconView.setResourceId(iconId);
		
		TextItem titleView = holder.titleView;
		titleView.setText(item.getTitle());
		TextItem descriptionView = holder.descriptionView;
		descriptionView.setText(item.getDescription());
		TextItem locationView = holder.locationView;
		locationView.setText(item.getDetail());
		TextItem timeView = holder.timeView;
		long time = item.getTimestamp();
		// Elapsed milliseconds are split into whole days, the hours left over and the minutes left
		// over. For 5,400,000 ms this gives day 0, hour 1 and minute 30, so the single-hour branch
		// prints 1.
		long current = System.currentTimeMillis() - time;
		long day = current / 86400000;
		long hour = (current - 86400000 * day) / 3600000;
		long minute = (current - 86400000 * day - 3600000 * hour) / 60000;
		
		String text = "";
		// Branches run from the largest unit down, and months and weeks are whole divisions of the
		// day count. For example, 45 days gives 45/30 = 1 with the month string, and 10 days gives
		// 10/7 = 1 with the weeks string.
		if (day >= 60) {
			text = "" + (day/30) + this.activity.getResources().getString(R.string.s7_notification_months);
		}
		else if (day >= 30) {
			text = "" + (day/30) + this.activity.getResources().getString(R.string.s7_notification_month);
		}
		else if (day > 7) {
			text = "" + (day/7) + this.activity.getResources().getString(R.string.s7_notification_weeks);
		}
		else if (day == 7) {
			text = "" + (day/7) + this.activity.getResources().getString(R.string.s7_notification_week);
		}
		else if (day < 7 && day > 1) {
			text = "" + day + this.activity.getResources().getString(R.string.s7_notification_days);
		}
		else if (day == 1) {
			text = "" + day + this.activity.getResources().getString(R.string.s7_notification_day);
		}
		else if (hour > 1) {
			text = "" + hour + this.activity.getResources().getString(R.string.s7_notification_hours);
		}
		else if (hour == 1) {
			text = "" + hour + this.activity.getResources().getString(R.string.s7_notification_hour);
		}
		else {
			// Reached for anything under one hour, so 59 minutes 59 seconds shows 59.
			text = "" + minute + this.activity.getResources().getString(R.string.s7_notification_min);
		}
		timeView.setText(text + this.activity.getResources().getString(R.string.s7_notification_ago));
		
		// Alpha is set in both branches because a recycled row may still carry the alpha of the
		// item it showed before.
		if (item.isDimmed() == false) {
			imageView.setAlpha(1.0f);
		}
		else {
			imageView.setAlpha(0.5f);
		}
		
		return convertView;
	}
	
	/**
	 * After this call the adapter must not be used, because activity is null. The activity's views
	 * in the shared AutoResizeManager are released as well.
	 */
	public final void release() {
		Log.v("NotificationAdapter", "release");
		inflater = null;
		// This must come before the field is nulled, because the activity is the argument passed
		// to the manager.
		AutoResizeManager.getInstance().clear(activity);
		activity = null;
		System.gc();
	}
}
