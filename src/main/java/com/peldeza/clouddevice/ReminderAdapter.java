/*
 * Lists every stored device with its temperature, UV and humidity warning ranges and the time of
 * its latest sensor sample. The constructor fixes the display unit, read from the
 * settings_temperature preference with Celsius as default, and records the creation time and its
 * day. getView converts each device's stored temperature bounds into that unit according to the
 * device's tempFormat flag. The day and the days-ago count are always measured against the
 * creation time, not the moment of drawing.
 */
package com.peldeza.clouddevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Array adapter for list of registered devices.
 */
public final class ReminderAdapter extends ArrayAdapter {

	/**
	 * Overwritten in the constructor with the creation day in yyyy/MM/dd form, used as a prefix
	 * match.
	 */
	private String todayDate = "1973/05/11";
	private long createdAt = 0;
	private Context context;
	private boolean celsius;

	public ReminderAdapter(Context context) {
		// getView below inflates its own layout, so this id is not used for the rows it builds.
		super(context, R.id.listview_reminding, SensorDataRepository.getAllDeviceItems());
		this.context = context;
		createdAt = System.currentTimeMillis();
		// Computed once, so a list kept open past midnight still counts the creation day as today.
		todayDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(createdAt));
		celsius = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("settings_temperature", true);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ReminderViewHolder viewHolder;
		if (view == null) { // if view is not exits
			view = LayoutInflater.from(context).inflate(R.layout.reminding_item, parent, false);
			viewHolder = new ReminderViewHolder();
			viewHolder.nameText = (TextView) view.findViewById(R.id.textView_primary);
			viewHolder.dateText = (TextView) view.findViewById(R.id.textView_secondary);
			viewHolder.temperatureText = (TextView) view.findViewById(R.id.textView_temp);
			viewHolder.uvText = (TextView) view.findViewById(R.id.textView_uv);
			viewHolder.humidityText = (TextView) view.findViewById(R.id.textView_humidity);
			// Initial texts set once per inflated row; they are overwritten below whenever the
			// item is non-null.
			viewHolder.temperatureText.setText("-40~15/30~60(" 
					+ this.context.getString( celsius? R.string.s3_reminder_celsius :
											R.string.s3_reminder_fahrenheit)
					+ ")");
			viewHolder.uvText.setText("8~15");
			viewHolder.humidityText.setText("0~20/60~100(%)");
			viewHolder.nameText.setText("Meeting Room");
			viewHolder.dateText.setText("Today 18:00");
			view.setTag(viewHolder); // set ViewHolder to the view
		} else {
			// avoid execute findViewById again and again
			viewHolder = (ReminderViewHolder) view.getTag();
		}
		DeviceSettings deviceSetting = (DeviceSettings) getItem(position);
		// True means the bounds are stored in Celsius. A stored 59 with tempFormat false shows as
		// (59-32)*5/9 = 15 in Celsius mode.
		boolean tempFormat = deviceSetting.isTempFormat();
		
		if (viewHolder != null && deviceSetting != null) {
			// format like "-40~15/30~60(°C)" or "-40~59/86~140(°F)"
			viewHolder.temperatureText.setText(String.format("%d~%d/%d~%d(" + this.context.getString( celsius? R.string.s3_reminder_celsius :
				R.string.s3_reminder_fahrenheit) + ")",
					-40,
					celsius ? ( tempFormat? deviceSetting.getTempWarningLowerBound() : fahrenheitToCelsius(deviceSetting.getTempWarningLowerBound()) )
							: ( tempFormat? celsiusToFahrenheit(deviceSetting.getTempWarningLowerBound()) : deviceSetting.getTempWarningLowerBound() ),
					celsius ? ( tempFormat? deviceSetting.getTempWarningUpperBound() : fahrenheitToCelsius(deviceSetting.getTempWarningUpperBound()) )
							: ( tempFormat? celsiusToFahrenheit(deviceSetting.getTempWarningUpperBound()) : deviceSetting.getTempWarningUpperBound() ),
					celsius? 60 : 140));
				
			viewHolder.uvText.setText(String.format("%d~%d", deviceSetting.getUvWarningLowerBound(),
					deviceSetting.getUvWarningUpperBound()));

			// Humidity's outer ends are fixed at 0 and 100; %% prints a literal percent sign.
			viewHolder.humidityText.setText(String.format("%d~%d/%d~%d(%%)", 0, deviceSetting.getHumWarningLowerBound(),
					deviceSetting.getHumWarningUpperBound(), 100));

			viewHolder.nameText.setText(deviceSetting.getName());
			
			SensorSample sample = SensorDataRepository.getCurrentWeather(deviceSetting.getId());
			String dateString = "Date TBD";
			if (sample != null) { // If there is weather data for this device...
				long sampleTime = sample.getDateTime();
				String dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(sampleTime));
				// Same-day test by string prefix against the creation day.
				if (dateTime.startsWith(todayDate)) { // if date is today
					dateString = this.context.getString(R.string.s3_reminding_setup_item_today, 
							dateTime.substring(11, 16)); // hour:minute
				} else { // else if date is not today
					long duration = this.createdAt - sampleTime;
					// Integer division floors. A sample from 30 hours before creation gives 1, and
					// one under 24 hours old or stamped after creation gives 0 or less, which
					// becomes 1.
					long daysAgo = duration / 86400000; // 24 * 60 * 60 * 1000
					if (daysAgo <= 0) { // could be 0 since we round off
						daysAgo = 1;
					}
					dateString = this.context.getString(R.string.s3_reminding_setup_item_daysago, daysAgo);
				}
			}
			viewHolder.dateText.setText(dateString);
			// The date text is still filled in but the view is hidden.
			viewHolder.dateText.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Integer arithmetic truncates: celsiusToFahrenheit(15) = 135/5 + 32 = 59, and
	 * fahrenheitToCelsius(60) = 140/9 = 15.
	 */
	public static int celsiusToFahrenheit(final int degreeC) {
		return degreeC * 9 / 5 + 32; // 摄氏度变为华氏度
	}

	public static int fahrenheitToCelsius(final int degreeF) {
		return (degreeF - 32 ) * 5 / 9; // 华氏度变为摄氏度
	}
	
}
