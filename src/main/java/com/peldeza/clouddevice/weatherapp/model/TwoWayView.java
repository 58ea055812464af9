/*
 * Subclasses the library's TwoWayView only to carry two public fields for the screen to set: a
 * forecast-mode flag that starts false, and an observer reference.
 */
package com.peldeza.clouddevice.weatherapp.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The forecast's horizontal list: the outside TwoWayView with the fields the forecast screen sets.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {
	public boolean forecastMode = false;
	public ForecastObserver observer;

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
