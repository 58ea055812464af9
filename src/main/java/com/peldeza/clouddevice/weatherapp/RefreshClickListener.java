package com.peldeza.clouddevice.weatherapp;

import android.view.View;

/**
 * A sync button click reloads everything, the same as the refresh menu item.
 */
final class RefreshClickListener implements View.OnClickListener {

	final FragmentForecast fragment;

	RefreshClickListener(FragmentForecast f) {
		fragment = f;
	}

	@Override
	public final void onClick(View v) {
		fragment.refreshForecast();
	}

}
