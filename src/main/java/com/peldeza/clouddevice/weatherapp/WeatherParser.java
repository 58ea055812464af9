/*
 * Turns JSON weather responses of three shapes into DayForecast arrays: daily forecasts, past
 * observations and hourly forecasts. Each method builds one Location from the caller's
 * coordinates, narrowed to float, and names, and attaches it to every entry. Date fields are
 * rebuilt as zero-padded yyyy/MM/dd strings, with HH:mm added for the hourly shapes, which
 * WeatherAdapter later cuts back to the day. Missing keys or wrong types throw JSONException,
 * while a value that is present but not an object fails its cast with ClassCastException.
 */
package com.peldeza.clouddevice.weatherapp;

import android.util.Log;

import com.peldeza.clouddevice.weatherapp.model.DayForecast;
import com.peldeza.clouddevice.weatherapp.model.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherParser {
	private static boolean debug = false;

	/**
	 * Expects forecast.simpleforecast.forecastday and returns one entry per element, in order, or
	 * an empty array when there are none.
	 */
	public static DayForecast[] parseForecast(String data, double latitude,
			double longitude, String cityName, String countryName) throws JSONException {
		DayForecast[] forecasts;
		// One Location is shared by every returned entry, so changing it on one day changes it
		// for all.
		Location      location = new Location();
		
		JSONObject jObj = new JSONObject(data);
		JSONObject jForecast = (JSONObject) jObj.get("forecast");
		JSONObject jSimpleForecast = (JSONObject) jForecast.get("simpleforecast");
		JSONArray forecastday = jSimpleForecast.getJSONArray("forecastday");
		
		forecasts = new DayForecast[forecastday.length()];
		
		location.setLatitude((float) latitude);
		location.setLongitude((float) longitude);
		location.setCity(cityName);
		location.setCountry(countryName);
		
		for (int i = 0; i < forecastday.length(); i++) {
			forecasts[i] = new DayForecast();
			forecasts[i].location = location;
			
			JSONObject jDayForecast = (JSONObject) forecastday.get(i);
			JSONObject jDate = (JSONObject) jDayForecast.get("date");
			
			// Date parts are padded, e.g. month 5 and day 1 become 05 and 01.
			forecasts[i].date = String.format("%04d/%02d/%02d",
					jDate.getInt("year"), jDate.getInt("month"), jDate.getInt("day"));
			
			JSONObject jHigh = (JSONObject) jDayForecast.get("high");
			JSONObject jLow  = (JSONObject) jDayForecast.get("low");
			
			forecasts[i].precipitation.chance = jDayForecast.getInt("pop");
			forecasts[i].conditions.setIcon(jDayForecast.getString("icon"));
			forecasts[i].conditions.setHumidity(jDayForecast.getInt("avehumidity"));
			// Temperatures come from the integer celsius fields and wind speed from mph, matching
			// the units WeatherAdapter shows.
			forecasts[i].temperature.setMaxTemp(jHigh.getInt("celsius"));
			forecasts[i].temperature.setMinTemp(jLow.getInt("celsius"));
			
			JSONObject jAveWind = jDayForecast.getJSONObject("avewind");
			
			forecasts[i].wind.setSpeed(jAveWind.getInt("mph"));
			forecasts[i].wind.setDeg(jAveWind.getInt("degrees"));
			forecasts[i].wind.direction = jAveWind.getString("dir");
			
			forecasts[i].conditions.setDescription(jDayForecast.getString("conditions"));
		}

		return forecasts;
	}
	
	/**
	 * Reads history.observations; the array is sized for all of them, but only entries added to
	 * forecastList are returned, e.g. 48 observations at :00 and :30 give 24, in input order.
	 */
	public static DayForecast[] parseHistory(String data, double latitude,
			double longitude, String cityName, String countryName) throws JSONException {
		List<DayForecast> forecastList = new ArrayList<DayForecast>();
		DayForecast[] forecasts;
		Location      location = new Location();
		
		JSONObject jObj = new JSONObject(data);
		JSONObject jForecast = (JSONObject) jObj.get("history");
		JSONArray observations = jForecast.getJSONArray("observations");
		
		forecasts = new DayForecast[observations.length()];
		
		location.setLatitude((float) latitude);
		location.setLongitude((float) longitude);
		location.setCity(cityName);
		location.setCountry(countryName);
		
		if(debug) {
			Log.v("JSONWeatherParser","###Get History ");
		}
		for (int i = 0; i < observations.length(); i++) {
			forecasts[i] = new DayForecast();
			forecasts[i].location = location;
			
			JSONObject jObservation = (JSONObject) observations.get(i);
			JSONObject jDate = (JSONObject) jObservation.get("date");

			// Only observations made on the full hour are kept
			if (jDate.getInt("min") == 0) {
				forecasts[i].date = String.format("%04d/%02d/%02d %02d:%02d",
						jDate.getInt("year"), jDate.getInt("mon"), jDate.getInt("mday"),
						jDate.getInt("hour"), jDate.getInt("min"));

				// Stores the metric tempm reading as the single temperature; min and max are not
				// set for these entries.
				forecasts[i].temperature.setTemp((float) jObservation.getDouble("tempm"));
				forecasts[i].conditions.setIcon(jObservation.getString("icon"));
				forecasts[i].conditions.setDescription(jObservation.getString("conds"));

				if(debug) {
					Log.v("JSONWeatherParser","date "+forecasts[i].date+", temp: "+forecasts[i].temperature.getTemp() + " icon: "+forecasts[i].conditions.getIcon()+" cons: "+forecasts[i].conditions.getDescription());
				}
				
				forecastList.add(forecasts[i]);
				
			}
		}

		// Null comes back only when observations is empty; when it has entries but none on the
		// hour, the result is an empty array.
		if (forecasts.length > 0)
			return forecastList.toArray(new DayForecast[forecastList.size()]);

		return null;
	}
	
	/**
	 * Reads hourly_forecast and returns the leading run of entries dated today in the device's
	 * default time zone.
	 */
	public static DayForecast[] parseHourlyForecast(String data, double latitude, double longitude, String cityName, String countryName) throws JSONException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date today = new Date();
		// Same yyyy/MM/dd shape and US digits as the entry dates built below, so startsWith
		// compares whole day prefixes.
		String todayStr = sdf.format(today);
		
		DayForecast[] forecasts;
		Location      location = new Location();
		
		JSONObject jObj = new JSONObject(data);
		JSONArray  hourly_forecast = jObj.getJSONArray("hourly_forecast");
		
		forecasts = new DayForecast[hourly_forecast.length()];
		
		location.setLatitude((float) latitude);
		location.setLongitude((float) longitude);
		location.setCity(cityName);
		location.setCountry(countryName);
		
		if(debug) {
			Log.v("JSONWeatherParser","###Get Forecast ");
		}
		int     i;
		boolean done = false;
		
		// Stops at the first entry that is not for today and cuts the result there
		for (i = 0; i < hourly_forecast.length(); i++) {
			forecasts[i] = new DayForecast();
			forecasts[i].location = location;
			
			JSONObject jSingle = (JSONObject)hourly_forecast.get(i);
			
			JSONObject jForecastTime = (JSONObject)jSingle.get("FCTTIME");
			
			forecasts[i].date = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d",
					jForecastTime.getInt("year"), jForecastTime.getInt("mon"),
					jForecastTime.getInt("mday"), jForecastTime.getInt("hour"),
					jForecastTime.getInt("min"));
			
			// An entry counts as today when its date starts with todayStr, e.g. todayStr followed
			// by " 14:00" matches.
			done = !forecasts[i].date.startsWith(todayStr);
			
			if (!done) {
				JSONObject jTemperature = (JSONObject)jSingle.get("temp");
				
				forecasts[i].temperature.setTemp((float)jTemperature.getDouble("metric"));
				forecasts[i].conditions.setIcon(jSingle.getString("icon"));
				forecasts[i].conditions.setDescription(jSingle.getString("condition"));
				
				if(debug) {
					Log.v("JSONWeatherParser","date "+forecasts[i].date+", temp: "+forecasts[i].temperature.getTemp() + " icon: "+forecasts[i].conditions.getIcon()+" cons: "+forecasts[i].conditions.getDescription());
				}
			}
			else
				break;
		}
		
		// After a break, i is the index of the first entry for another day, so copyOf keeps 0..i-1
		// and drops it, e.g. 30 entries with 10 for today give 10; if every entry is today or the
		// input is empty, done stays false and the whole array is returned; if the first entry is
		// already another day, the result is empty.
		return done ? Arrays.copyOf(forecasts, i) : forecasts;
	}

}
