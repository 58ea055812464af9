package com.peldeza.clouddevice.weatherapp.model;

/**
 * Layout params of a TwoWayView item.
 */
public class TwoWayView$LayoutParams extends org.lucasr.twowayview.TwoWayView.LayoutParams {

	public TwoWayView$LayoutParams(int width, int height) {
		super(width, height);
	}
}
