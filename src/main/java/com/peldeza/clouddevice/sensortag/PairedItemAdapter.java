/*
 * List adapter that binds each DeviceSettings in items to a recycled row with a normal layout and
 * an edit layout. The package-visible fields are shared with the row listeners created in getView.
 * EditClickListener sets selectedPosition and editing, the two rename listeners save a name and
 * clear both, and the unpair, update and battery listeners read items by position. Each of them
 * calls notifyDataSetChanged so that getView redraws the rows from the new state. For updates,
 * showUpdateDialog opens FirmwareDialog with this adapter as its listener, and onUpdateConfirmed
 * starts the firmware update activity for a result.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.PairActivity;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.sensortag.oad.FwUpdateActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PairedItemAdapter extends BaseAdapter implements FwUpdateListener {
	/**
	 * Must be an Activity, because showUpdateDialog and onUpdateConfirmed cast it;
	 * setSearchLayoutVisible acts only when it is a PairActivity.
	 */
	Context context;
	/**
	 * This is the caller's list, held by reference, so setItems also changes it; each element is
	 * read as a DeviceSettings.
	 */
	List items;
	/**
	 * Index of the row that shows its edit layout, or -1 for none.
	 */
	int selectedPosition;
	/**
	 * One-shot flag: on a redraw of the selected row, getView shows the keyboard and hides the
	 * search layout, then clears the flag, so later redraws keep the edit layout without raising
	 * the keyboard again.
	 */
	boolean editing;

	public PairedItemAdapter(final Context context, final List items) {
		super();
		this.selectedPosition = -1;
		this.context = context;
		this.items = items;
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	public final long getItemId(final int n) {
		return 0L;
	}

	public final View getView(final int position, View convertView, final ViewGroup viewGroup) {
		System.out.println("getView " + position + " " + convertView);
		PairedItemViewHolder pairedItemViewHolder = null;
		// A new row inflates the layout once and caches its views in a holder stored as the view's
		// tag; recycled rows fetch that holder instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.paired_item, null);
            pairedItemViewHolder = new PairedItemViewHolder();
            pairedItemViewHolder.normalLayout = (RelativeLayout)convertView.findViewById(R.id.bluetooth_pair_item_layout_normal);
            pairedItemViewHolder.editLayout = (RelativeLayout)convertView.findViewById(R.id.bluetooth_pair_item_layout_edit);
            pairedItemViewHolder.nameText = (TextView)convertView.findViewById(R.id.bluetooth_pair_item_name);
            pairedItemViewHolder.nameEdit = (EditText)convertView.findViewById(R.id.bluetooth_pair_item_name_edit);
            pairedItemViewHolder.connectionIcon = (ImageView)convertView.findViewById(R.id.bluetooth_pair_item_connection);
            pairedItemViewHolder.updateIcon = (ImageView)convertView.findViewById(R.id.bluetooth_pair_item_update);
            pairedItemViewHolder.unpairIcon = (ImageView)convertView.findViewById(R.id.bluetooth_pair_item_unpair);
            pairedItemViewHolder.editIcon = (ImageView)convertView.findViewById(R.id.bluetooth_pair_item_edit);
            pairedItemViewHolder.cancelButton = (ImageView)convertView.findViewById(R.id.bluetooth_pair_item_cancel);
            pairedItemViewHolder.batteryIcon = (ImageView)convertView.findViewById(R.id.bluetooth_pair_battery);
            pairedItemViewHolder.batteryValue = (TextView)convertView.findViewById(R.id.bluetooth_pair_battery_value);
			pairedItemViewHolder.recordValue = (TextView)convertView.findViewById(R.id.bluetooth_pair_record_value);
			convertView.setTag(pairedItemViewHolder);
        }
		else {
            pairedItemViewHolder = (PairedItemViewHolder)convertView.getTag();
        }
		final DeviceSettings deviceSettings = (DeviceSettings)this.items.get(position);
		// A null or blank name shows the unknown-tag string instead.
		if (deviceSettings.getName() != null && !deviceSettings.getName().trim().equals("")) {
            pairedItemViewHolder.nameText.setText(deviceSettings.getName());
            pairedItemViewHolder.nameEdit.setText(deviceSettings.getName());
            pairedItemViewHolder.nameEdit.setSelection(deviceSettings.getName().length());
        }
		else {
            pairedItemViewHolder.nameText.setText(R.string.s2_bluetooth_pair_unknown_tag);
        }
		if (!deviceSettings.isConnect()) {
            // INVISIBLE keeps the icon's space in the row.
            pairedItemViewHolder.connectionIcon.setVisibility(View.INVISIBLE);
        }
		else {
            pairedItemViewHolder.connectionIcon.setVisibility(View.VISIBLE);
        }
		// Listeners are created anew on every bind, so a recycled view acts on its current
		// position and device rather than those it was first built for.
		pairedItemViewHolder.editIcon.setOnClickListener(new EditClickListener(this, position));
		pairedItemViewHolder.cancelButton.setOnClickListener(new RenameClickListener(this, deviceSettings, pairedItemViewHolder.nameEdit));
		pairedItemViewHolder.unpairIcon.setOnClickListener(new UnpairClickListener(this, position));
		pairedItemViewHolder.nameEdit.setOnKeyListener(new RenameKeyListener(this, deviceSettings, pairedItemViewHolder.nameEdit));
		pairedItemViewHolder.updateIcon.setOnClickListener(new UpdateClickListener(this, position));
		pairedItemViewHolder.batteryIcon.setOnClickListener(new BatteryClickListener(this, position));
		pairedItemViewHolder.batteryValue.setText(String.valueOf(deviceSettings.getBattery()));
		pairedItemViewHolder.recordValue.setText(String.valueOf(deviceSettings.getRecordCount()));
        // With selectedPosition at -1, no row matches, so every row shows its normal layout.
        if (this.selectedPosition == position) {
			// The selected row shows only its edit layout.
			pairedItemViewHolder.normalLayout.setVisibility(View.GONE);
			pairedItemViewHolder.editLayout.setVisibility(View.VISIBLE);
			pairedItemViewHolder.nameEdit.requestFocus();
			if (this.editing) {
				((InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pairedItemViewHolder.nameEdit, InputMethodManager.SHOW_IMPLICIT);
				this.setSearchLayoutVisible(false);
				// Cleared here so the keyboard and the search-layout change happen on one redraw
				// only.
				this.editing = false;
			}
		}
        else {
			pairedItemViewHolder.normalLayout.setVisibility(View.VISIBLE);
			pairedItemViewHolder.editLayout.setVisibility(View.GONE);
			// Resets any unsaved text in rows that are no longer selected.
			pairedItemViewHolder.nameEdit.setText(deviceSettings.getName());
		}
		return convertView;
	}

	/**
	 * Returning false makes no row selectable as a list item; the icons take clicks through their
	 * own listeners.
	 */
	public final boolean isEnabled(final int n) {
		return false;
	}

	/**
	 * The new elements are copied to a temporary list before the clear, so passing this adapter's
	 * own items list keeps its contents. Callers must call notifyDataSetChanged afterwards.
	 */
	public final void setItems(final List list) {
		final ArrayList<Object> list2 = new ArrayList<Object>();
		list2.addAll(list);
		this.items.clear();
		this.items.addAll(list2);
	}

	public final void showUpdateDialog(final String address) {
		final FragmentTransaction beginTransaction = ((Activity)this.context).getFragmentManager().beginTransaction();
		final FirmwareDialog updateDialog = new FirmwareDialog();
		updateDialog.setListener(this);
		final Bundle args = new Bundle();
		args.putString("com.peldeza.bundle.address", address);
		args.putString("com.peldeza.bundle.version", this.getFirmwareVersion());
		updateDialog.setArguments(args);
		updateDialog.show(beginTransaction, null);
	}

	/**
	 * Yes in the update dialog: the firmware update runs in FwUpdateActivity, for result 9006 as
	 * the tracker starts it.
	 */
	public final void onUpdateConfirmed(final String address) {
		final Intent intent = new Intent(this.context, FwUpdateActivity.class);
		intent.putExtra("com.peldeza.bundle.address", address);
		((Activity)this.context).startActivityForResult(intent, 9006);
	}

	// Version is read from the name of the bundled SensorTag firmware asset
	private String getFirmwareVersion() {
		// Stays empty when no asset matches or when the asset list cannot be read.
		String substring = "";
		try {
			for (final String s : this.context.getAssets().list("")) {
				if (s.startsWith("SensorTag")) {
					// A matching name must contain "1_0_" before its first dot. For a name ending
					// in "_1_0_25.bin", the substring is "1_0_25" and the result is "1.0.25".
					substring = s.substring(s.indexOf("1_0_"), s.indexOf(".")).replace("_", ".");
					break;
				}
			}
		}
		catch (IOException ex) {}
		return substring;
	}

	/**
	 * Hidden by getView while a row is being renamed, and shown again by the rename listeners.
	 */
	void setSearchLayoutVisible(final boolean visible) {
		if (this.context instanceof PairActivity) {
			final LinearLayout linearLayout = (LinearLayout)((PairActivity)this.context).findViewById(R.id.bluetooth_pair_search_layout);
			if (visible) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			else {
				linearLayout.setVisibility(View.GONE);
			}
		}
	}
}
