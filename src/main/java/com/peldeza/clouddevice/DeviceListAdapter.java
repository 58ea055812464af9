/*
 * Backs the device switching list with DeviceSettings items, showing each name plus a connection
 * icon. The icon is visible only on the row whose id matches the current_device_id stored in the
 * private "settings" preferences. replaceDevices swaps the whole list and triggers a redraw.
 */
package com.peldeza.clouddevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldeza.clouddevice.database.DeviceSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter for list of registered devices.
 */
public class DeviceListAdapter extends BaseAdapter {

	private static final String simpleName = DeviceListAdapter.class.getSimpleName();

	/**
	 * Raw list holding DeviceSettings; getView casts each element.
	 */
	private List devices = new ArrayList();
	private Context appContext = CloudDeviceApplication.getInstance();
	/**
	 * Read on every getView, so a changed current device shows on the next redraw.
	 */
	private SharedPreferences settings = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

	public int getCount() {
		return this.devices.size();
	}

	public Object getItem(int position) {
		return this.devices.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View aView, ViewGroup parent) {
		DeviceViewHolder viewHolder = null;
		// Recycled rows reuse the holder stored in the view tag, so the lookups run only once per
		// inflated row.
		if (aView == null) { // if aView is not exits
			LayoutInflater inflater = LayoutInflater.from(appContext);
			aView = inflater.inflate(R.layout.switch_device_item, null);
			viewHolder = new DeviceViewHolder();
			
			viewHolder.connectionIcon = (ImageView) aView.findViewById(R.id.device_connection);
			viewHolder.nameText = (TextView) aView.findViewById(R.id.device_name);
			
			aView.setTag(viewHolder); // set ViewHolder to the view
		} else {
			// avoid execute findViewById again and again
			viewHolder = (DeviceViewHolder) aView.getTag();
		}
		DeviceSettings item = (DeviceSettings) this.devices.get(position); // get device item
		viewHolder.nameText.setText(item.getName());

		// 0 means no current device, so the icon is hidden on every row.
		final int currDev = settings.getInt("current_device_id", 0);
		if (currDev==0){ 
			viewHolder.connectionIcon.setVisibility(View.GONE);	
		}else{
			if (currDev == item.getId()){
				viewHolder.connectionIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.connectionIcon.setVisibility(View.GONE);	
			}
		}

		return aView;
	}

	/**
	 * Copies the elements into this adapter's own list, so later changes to the caller's list do
	 * not show until the next call.
	 */
	public final void replaceDevices(List devices) {
		this.devices.clear();
		this.devices.addAll(devices);
		notifyDataSetChanged();
	}
	
}
