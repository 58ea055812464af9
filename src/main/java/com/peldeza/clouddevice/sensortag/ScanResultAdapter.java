/*
 * List adapter that shows one row per ScannedDevice, with a connect icon that turns into a
 * connecting indicator once that device is marked as connecting. Rows are inflated once and reused
 * through an ItemViewHolder kept in the view's tag. Each bind attaches a new ConnectClickListener.
 * That listener uses the adapter's context and shared connecting flag to start a connection, then
 * redraws the list.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

import java.util.ArrayList;
import java.util.List;

public final class ScanResultAdapter extends BaseAdapter {

	Context context;
	/**
	 * Set by ConnectClickListener when any row starts connecting; while it is true, further
	 * connect clicks are ignored.
	 */
	boolean connecting = false;
	private List devices;
	
	public ScanResultAdapter(Context context, List items) {
		this.context = context;
		devices = items;
	}
	
	@Override
	public final int getCount() {
		return devices.size();
	}

	public final void setDevices(List items) {
		// Items are copied first so that passing the adapter's own list still works: clearing
		// devices would otherwise empty the source before it is copied back.
		List temp = new ArrayList();
		temp.addAll(items);
		// The list given to the constructor is refilled in place; no redraw is requested here.
		devices.clear();
		devices.addAll(temp);
	}

	@Override
	public final Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell devices apart.
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("getView " + position + " " + convertView);
		ItemViewHolder itemView;
		LayoutInflater inflater;
		// A null convertView means no recycled row is available: one is inflated and its child
		// views are cached in a holder on the tag. Otherwise the tag already holds that holder.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.scanned_item, null);
			
			itemView = new ItemViewHolder();
			itemView.nameView = (TextView) convertView.findViewById(
					R.id.bluetooth_search_item_name);
			
			itemView.addressView = (TextView) convertView.findViewById(
					R.id.bluetooth_search_item_address);
			
			itemView.statusIcon = (ImageView) convertView.findViewById(
					R.id.bluetooth_search_item_connection_status);
			
			itemView.connectingLayout = (LinearLayout) convertView.findViewById(
					R.id.bluetooth_search_item_connecting_status_layout);
			
			itemView.connectingIcon = (ImageView) convertView.findViewById(
					R.id.bluetooth_search_item_connecting_status_image);
			
			itemView.connectingTitle = (TextView) convertView.findViewById(
					R.id.bluetooth_search_item_connecting_status_title);
			
			convertView.setTag(itemView);
		} else {			
			itemView = (ItemViewHolder) convertView.getTag();
		}

		ScannedDevice scannedDevice = (ScannedDevice) devices.get(position);		
		itemView.addressView.setText(scannedDevice.getAddress());
		itemView.nameView.setText(scannedDevice.getName());
		itemView.statusIcon.setImageResource(R.drawable.bluetooth_search_connect_icon);
		// The listener is replaced on every bind, so a recycled row always acts on the device now
		// at this position.
		ConnectClickListener connectClickListener = new ConnectClickListener(this, scannedDevice);
		itemView.statusIcon.setOnClickListener(connectClickListener);
		
		// Exactly one of the connect icon and the connecting layout is shown, chosen from the
		// device's connecting flag.
		if (scannedDevice.isConnecting()) {
			itemView.statusIcon.setVisibility(View.GONE);
			itemView.connectingLayout.setVisibility(View.VISIBLE);
		} else {
			itemView.statusIcon.setVisibility(View.VISIBLE);
			itemView.connectingLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public final boolean isEnabled(int position) {
		// Rows are not selectable as list items; only the status icon takes clicks.
		return false;
	}
	
	@Override
	public final void notifyDataSetChanged() {
		Log.d("SearchAdapter", "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}
}
