/*
 * Feeds an array of DayForecast entries to a list view, showing at most the first three, each
 * filled into a weather_content layout. The constructor reads the screen size and the temperature
 * unit setting once, and getView uses them on every call, so a change to either only shows in a
 * new adapter. Temperatures are treated as Celsius and converted to Fahrenheit on display when the
 * setting is off.
 */
package com.peldeza.clouddevice.weatherapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.weatherapp.model.TwoWayView;
import com.peldeza.clouddevice.weatherapp.model.DayForecast;

public final class WeatherAdapter extends BaseAdapter {
	private DayForecast[] forecasts = null;
	private Activity context = null;
	private LayoutInflater inflater = null;
	int width, height;
	boolean celsius;
	String unitLabel;
	
	public WeatherAdapter(Activity activity, DayForecast[] forecasts) {
		this.forecasts = forecasts;
		this.context = activity;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();  
		display.getSize(size);
		width = size.x;
		height = size.y;
		// A missing preference defaults to true, so Celsius is shown unless the setting was stored
		// as false.
		celsius = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("settings_temperature", true);
		if (celsius) {
			unitLabel = activity.getResources().getString(R.string.weatherapp_celsius);
		} else {
			unitLabel = activity.getResources().getString(R.string.weatherapp_fahrenheit);
		}
	}

	@Override
	public int getCount() {
		int count = forecasts.length;
		// Caps the list at three items, e.g. 5 forecasts give 3 and 2 give 2.
		return count > 3 ? 3 : count;
	}

	@Override
	public Object getItem(int position) {
		return forecasts[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Rounds to the nearest whole degree, e.g. 21.5 gives 9*21.5/5+32 = 70.7, returned as 71.
	 */
	private static int toFahrenheit(double celsius) {
		return (int) Math.round((9.0 * celsius) / 5.0 + 32.0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final boolean evenRow = (position % 2) == 0;
		// A recycled view is reused as is; every field below is set again except the icon and
		// date, which keep the previous item's values when this item's are null.
		if (view == null)
			view = inflater.inflate(R.layout.weather_content, null);
		
		TextView cityText = (TextView) view.findViewById(R.id.cityText);
		TextView condDescr = (TextView) view.findViewById(R.id.condDescr);
		TextView tMin = (TextView) view.findViewById(R.id.temp_min);
		TextView tMax = (TextView) view.findViewById(R.id.temp_max);
		TextView hum = (TextView) view.findViewById(R.id.hum);
		TextView pop = (TextView) view.findViewById(R.id.pop);
		TextView windSpeed = (TextView) view.findViewById(R.id.windSpeed);
		TextView windDeg = (TextView) view.findViewById(R.id.windDeg);
		ImageView imgView = (ImageView) view.findViewById(R.id.condIcon);
		TextView dateText = (TextView) view.findViewById(R.id.dateText);
		
		if (forecasts[position].iconData != null) {
			imgView.setImageBitmap(forecasts[position].iconData);
			imgView.invalidate();
		} else {
			Log.v("LazyAdapter", "Image not found? " + position);
		}
		cityText.setText(forecasts[position].location.getCountry() + "," + forecasts[position].location.getCity());
		condDescr.setText(forecasts[position].conditions.getDescription());
		
		if (celsius) {
			// The int cast cuts Celsius values toward zero, e.g. 21.7 shows as 21, while the
			// Fahrenheit path rounds.
			tMin.setText(String.valueOf((int) forecasts[position].temperature.getMinTemp()) + unitLabel);
			tMax.setText(String.valueOf((int) forecasts[position].temperature.getMaxTemp()) + unitLabel);
		} else {
			tMin.setText(String.valueOf(toFahrenheit(forecasts[position].temperature.getMinTemp())) + unitLabel);
			tMax.setText(String.valueOf(toFahrenheit(forecasts[position].temperature.getMaxTemp())) + unitLabel);
		}
		hum.setText(forecasts[position].conditions.getHumidity() + "%");
		pop.setText(forecasts[position].precipitation.chance + "%");
		windSpeed.setText(forecasts[position].wind.getSpeed() + " mph");
		windDeg.setText(forecasts[position].wind.getDeg() + " °\n" + forecasts[position].wind.direction);
		// Keeps only the text before the first space, so a yyyy/MM/dd HH:mm value shows as
		// yyyy/MM/dd.
		if (forecasts[position].date != null)
			dateText.setText(forecasts[position].date.split(" ")[0]);
		
		view.setClickable(true);
		// Even and odd positions get different background colors so neighbouring items stand
		// apart.
		if (evenRow)
			view.setBackgroundColor(0xB0B5C3DA);
		else
			view.setBackgroundColor(0xB09BADC8);
		// Each item takes a third of the screen width, e.g. 1080 px gives 360 px, so the three
		// items fill the width.
		view.setLayoutParams(new TwoWayView.LayoutParams(width / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.invalidate();
		return view;
	}
}
