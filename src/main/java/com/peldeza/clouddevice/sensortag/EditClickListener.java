/*
 * Click handler for a row's edit icon: it marks its row as selected and sets the editing flag, so
 * the adapter's next getView shows that row's edit layout and raises the keyboard.
 */
package com.peldeza.clouddevice.sensortag;

import android.view.View;

public final class EditClickListener implements View.OnClickListener {
	final PairedItemAdapter adapter;
	private int position;

	public EditClickListener(final PairedItemAdapter adapter, final int pos) {
		super();
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public final void onClick(final View view) {
		this.adapter.selectedPosition = this.position;
		this.adapter.editing = true;
		this.adapter.notifyDataSetChanged();
	}
}
