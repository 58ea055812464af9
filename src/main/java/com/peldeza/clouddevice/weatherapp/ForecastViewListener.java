/*
 * Connects the forecast list's observer slot to the fragment, keeping only a reference to it.
 */
package com.peldeza.clouddevice.weatherapp;

import com.peldeza.clouddevice.weatherapp.model.ForecastObserver;

final class ForecastViewListener implements ForecastObserver {

	final FragmentForecast fragment;

	ForecastViewListener(FragmentForecast f) {
		fragment = f;
	}

}
