/*
 * Mutable holder for one forecast entry. Public fields hold the date, the place and the decoded
 * icon, and four nested groups hold condition, temperature, wind and precipitation. Fields that
 * are never set keep Java defaults, so a missing humidity or wind speed reads as 0 rather than as
 * absent.
 */
package com.peldeza.clouddevice.weatherapp.model;

import android.graphics.Bitmap;

/**
 * One forecast entry: a day of the ten-day forecast, or an hour of today's history or hourly
 * forecast. The parts are created here, so the parser can fill them right away.
 */
public class DayForecast {
	public String date;
	/**
	 * Left null by construction; unlike the groups below, the caller must assign it.
	 */
	public Location location;
	/** The decoded condition icon. */
	public Bitmap iconData;

	public Condition conditions = new Condition();
	public Temperature temperature = new Temperature();
	public Wind wind = new Wind();
	public Precipitation precipitation = new Precipitation();

	public static class Condition {
		private String icon;
		private String description;
		private int humidity;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getHumidity() {
			return humidity;
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}
	}

	/** Degrees Celsius. */
	public static class Temperature {
		private float temp;
		private float minTemp;
		private float maxTemp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}

		public float getMinTemp() {
			return minTemp;
		}

		public void setMinTemp(float minTemp) {
			this.minTemp = minTemp;
		}

		public float getMaxTemp() {
			return maxTemp;
		}

		public void setMaxTemp(float maxTemp) {
			this.maxTemp = maxTemp;
		}
	}

	public static class Wind {
		private int speed;
		private int deg;
		/**
		 * Public, and kept apart from deg; nothing here derives one from the other.
		 */
		public String direction;

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public int getDeg() {
			return deg;
		}

		public void setDeg(int deg) {
			this.deg = deg;
		}
	}

	public static class Precipitation {
		/** Chance of precipitation in percent. */
		public int chance;
	}
}
