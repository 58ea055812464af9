/*
 * Loads weather in the background: it waits for a stored location, then gets the forecast JSON
 * either from a one-hour cache in preferences or from the weather API. It also builds today's
 * entries from a history query and an hourly query, attaches icons, and puts both lists in the
 * application object. Progress codes choose the error text; before any cache reuse, a change of
 * code plays the cloud's slide animation first and AnimationEndListener shows the text when it
 * ends. onPreExecute must run first on the UI thread, because it loads the location and prefs that
 * loadForecasts relies on. onPostExecute then fills the fragment's list.
 */
package com.peldeza.clouddevice.weatherapp;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.MainScreenActivity;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.weatherapp.model.DayForecast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

final class WeatherLoadTask extends AsyncTask {

	/**
	 * Besides the codes listed, -1 means nothing published yet, 3 shows the location message and 4
	 * the waiting message.
	 */
	private int lastProgress; //0: fine, 1: connection_err, 2: data_err

	private SharedPreferences prefs;

	final FragmentForecast fragment;

	private Double latitude, longitude;
	private String locality, country;

	/**
	 * Becomes false only when a cached forecast is reused; after that, progress text shows at once
	 * and the 2000 ms minimum wait is skipped.
	 */
	private boolean shouldDelay;
	/**
	 * The reference point for waitInterval; it is set when the task is built and reset after each
	 * wait.
	 */
	private long lastRequestTime;

	private MainScreenActivity activity;

	WeatherLoadTask(FragmentForecast f) {
		fragment = f;

		lastProgress = -1;
		shouldDelay = true;
		lastRequestTime = System.currentTimeMillis();
	}

	/**
	 * Runs on the UI thread, from onProgressUpdate or at the end of the slide. Any code not
	 * listed, such as the initial -1, leaves the text as it is.
	 */
	final void updateErrorText(){
		switch (lastProgress){
		case 0:
			fragment.errorText.setText("");
			break;
		case 1:
			fragment.errorText.setText(R.string.err_forecast_connection);
			break;
		case 2:
			fragment.errorText.setText(R.string.err_forecast_weatherdata);
			break;
		case 3:
			fragment.errorText.setText(R.string.err_forecast_location);
			break;
		case 4:
			fragment.errorText.setText(R.string.wait_a_moment_im_checkin_weather_for_you);
			break;
		}
	}

	@Override
	protected final void onPreExecute() {

		if (FragmentForecast.verbose) Log.v("FragmentForecast", "JSONWeatherTask start ");

		fragment.setLoading(true);

		// Both application lists are emptied before the new results arrive, and loadForecasts
		// fills them again.
		CloudDeviceApplication.getInstance().setPendingWeatherList(null);
		CloudDeviceApplication.getInstance().setCachedWeatherList(null);

		prefs = CloudDeviceApplication.getInstance().getSharedPreferences("settings", android.content.Context.MODE_PRIVATE);
		// Coordinates are stored as raw long bits, and the default 0 decodes to 0.0, which is
		// treated as having no location yet.
		latitude = Double.longBitsToDouble(prefs.getLong("location_latitude", 0));
		longitude = Double.longBitsToDouble(prefs.getLong("location_longitude", 0));
		locality = prefs.getString("address_locality",  null);
		country = prefs.getString("address_country",  null);

		if (FragmentForecast.verbose)
			Log.v("FragmentForecast", "Prefetch location data " + latitude + "/" + longitude);

		// latitude is a Double, so it is unboxed for this comparison with 0.
		if (latitude == 0 && fragment.cloudPart.getVisibility() != View.VISIBLE)
			fragment.setContentVisible(false);

		// The location message stays until the first progress code is handled.
		fragment.errorText.setText(R.string.err_forecast_location);

		// Points the slide's end callback at this task, so the message shown afterwards uses this
		// task's lastProgress.
		fragment.slideAnimation.setAnimationListener(new AnimationEndListener(this));

		activity = (MainScreenActivity)fragment.getActivity();

		super.onPreExecute();

	}

	@Override
	protected final Object doInBackground(Object... args) {
		return loadForecasts();
	}

	@Override
	protected final void onProgressUpdate(Object... args) {
		// Each publishProgress call here passes an Integer[] of one item, so values[0] is the
		// code.
		Integer[] values = (Integer[])args;

		if (FragmentForecast.verbose)
			Log.v("FragmentForecast", "onProgressUpdate " + values[0]);

		// Only a change of code reacts, so publishing the same code twice does not restart the
		// slide.
		if (lastProgress != values[0]){
			lastProgress = values[0];

			if (shouldDelay){
				fragment.cloudPart.startAnimation(fragment.slideAnimation);
			} else {
				updateErrorText();
			}
		}

		super.onProgressUpdate(values);
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		DayForecast[] results = (DayForecast[]) arg0;

		super.onPostExecute(results);

		if (FragmentForecast.verbose)
			Log.v("FragmentForecast", "JSONWeatherTask end " + lastProgress);

		// On failure the cloud placeholder remains, and the button only stops spinning.
		if (results == null){
			fragment.setContentVisible(false);
			fragment.setLoading(false);
		}else{
			fragment.setContentVisible(true);
			fragment.adapter = new WeatherAdapter(fragment.getActivity(), results);
			fragment.forecastList.setAdapter(fragment.adapter);

			fragment.setLoading(false);

			// Logging only: lists each today and forecast entry that loadForecasts put in the
			// application.
			DayForecast[] today = CloudDeviceApplication.getInstance().getCachedWeatherList();
			if (today != null){
				for (int i=0; i<today.length; i++){
					Log.v("FragmentForecast", "Today date " + today[i].date
							+ " temp: " + today[i].temperature.getTemp()
							+ " icon: " + today[i].conditions.getIcon()
							+ " cons: " + today[i].conditions.getDescription()
							+ " icondata: " + today[i].iconData);
				}
			}

			DayForecast[] forecast = CloudDeviceApplication.getInstance().getPendingWeatherList();
			if (forecast != null){
				for (int i=0; i<forecast.length; i++){
					Log.v("FragmentForecast", "Forecast date " + forecast[i].date
							+ " temp: " + forecast[i].temperature.getMaxTemp() + "/" + forecast[i].temperature.getMinTemp()
							+ " icon: " + forecast[i].conditions.getIcon()
							+ " cons: " + forecast[i].conditions.getDescription()
							+ " icondata: " + forecast[i].iconData );
				}
			}
		}

	}

	/**
	 * Makes sure at least interval ms have passed since lastRequestTime. For example, with
	 * interval 2000 and 500 ms elapsed it sleeps 1500 ms, but only while the fragment is visible.
	 * In either case the reference time then restarts at now.
	 */
	private void waitInterval(int interval){
		long diff = System.currentTimeMillis() - lastRequestTime;
    	long delta = interval - diff;
    	if (delta > 0){
			try {
				if (fragment.userVisible == true){
					Thread.sleep(delta);
				}
			} catch (InterruptedException e) {
			}
    	}

    	lastRequestTime = System.currentTimeMillis();
	}

	private DayForecast[] loadForecasts(){

		DayForecast[] forecast = null;

		int tryLocationCount = 0;
		// Polls the prefs once a second until both a latitude and a locality exist. The count is
		// checked before each sleep, so after 11 sleeps, when the count reaches 11, the task gives
		// up with code 1.
		while ((latitude == 0 || locality == null) ){

			// Checked each round, so a cancelled task stops waiting and returns null.
			if (isCancelled()) return null;

			if (tryLocationCount > 10){
				publishProgress(new Integer[] { 1 });
				return null;
			}

			try {
				Log.v("FragmentForecast", "Waiting location...");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			latitude = Double.longBitsToDouble(prefs.getLong("location_latitude", 0));
			longitude = Double.longBitsToDouble(prefs.getLong("location_longitude", 0));
			locality = prefs.getString("address_locality",  null);
			country = prefs.getString("address_country",  null);

			tryLocationCount++;
		}

		String queryPart = "forecast10day";
		String forecastQueryString = "http://api.wunderground.com/api/" + fragment.appId + "/" + queryPart + "/lang:" + fragment.language + "/q/"
    			+ latitude
    			+ "," + longitude
    			+ ".json";

		String jsonResult = null;
		jsonResult = fragment.prefs.getString("preference_forecast_LastQueryResul", null);
		// A cached result is reused only if it was stored for the same locality and less than
		// 3600000 ms (one hour) ago.
		if (jsonResult != null && fragment.prefs.getString("preference_forecast_LastQueryString", "").equals(locality)
				&& (System.currentTimeMillis() - fragment.prefs.getLong("preference_forecast_LastQueryTime", 0) < 3600000) ){

			Log.v("FragmentForecast", "preference_LastQueryResult reuse! ");

			// A short 500 ms wait, and no slide, because no download happens.
			waitInterval(500);
			shouldDelay = false;
		} else {
			if (fragment.cloudPart != null && fragment.cloudPart.getVisibility() != View.VISIBLE){
				// This runs on the background thread, so showing the cloud is posted to the view's
				// UI thread.
				if (fragment.userVisible == true)
					fragment.cloudPart.post(new ShowCloudRunnable(this));
			}
			publishProgress(new Integer[] { 4 });

			// The result is stored even when the fetch gives null, and a null result fails the
			// cache check the next time.
			jsonResult = WeatherDownloader.fetch(forecastQueryString);

    		SharedPreferences.Editor e = fragment.prefs.edit();
			e.putLong("preference_forecast_LastQueryTime", System.currentTimeMillis());
			e.putString("preference_forecast_LastQueryString", locality);
    		e.putString("preference_forecast_LastQueryResul", jsonResult);
    		e.commit();
		}

		if (FragmentForecast.verbose)
			Log.v("FragmentForecast", "Query String: " + forecastQueryString
					+ "\n Result: " + jsonResult);

		if (jsonResult == null){
			// A failed download is reported as a connection error.
			publishProgress(new Integer[] { 1 });
			return null;
		}else{

			DayForecast[] today = null;
			// Today's entries are loaded before the forecast is parsed, and they reach the
			// application only when the combined list is not empty.
			today = loadTodayForecasts();
			if (today != null && today.length > 0){
				loadIcons(today);

				CloudDeviceApplication.getInstance().setCachedWeatherList(today);
			}

			try {
				fragment.forecasts = WeatherParser.parseForecast(jsonResult, latitude, longitude, country, locality);
				// An empty parse returns null without publishing a code, so the text shown last
				// stays in place.
				if (fragment.forecasts == null || fragment.forecasts.length == 0){
					return null;
				}

				loadIcons(fragment.forecasts);

				CloudDeviceApplication.getInstance().setPendingWeatherList(fragment.forecasts);

				// Keeps each fresh download running at least 2000 ms from task creation, counted
				// from the last reset.
				if (shouldDelay)
					waitInterval(2000);

				// Set directly rather than published, so the empty text shows only when
				// updateErrorText next runs, for example at the end of the slide.
				lastProgress = 0;
			} catch (JSONException e) {
				Log.v("FragmentForecast", "JSONException: " + e.toString());
				// The unreadable result is not kept, and the previous run's forecasts are not returned.
				fragment.prefs.edit().putString("preference_forecast_LastQueryResul", null).commit();
				publishProgress(new Integer[] { 2 });
				return null;
			}
			forecast = fragment.forecasts;
		}

		return forecast;
	}

	/**
	 * Builds today's entries from a history query for the current date and an hourly query. Each
	 * uses its stored result only when the saved date starts with today's yyyy/MM/dd value;
	 * otherwise it downloads again.
	 */
	private DayForecast[] loadTodayForecasts(){

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date date = new Date();
		String now1 = sdf1.format(date);

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String now2 = sdf2.format(date);

		// A missing saved date falls back to a fixed past date, which never matches today, so the
		// first run reloads.
		String yesterday = fragment.prefs.getString("preference_LastQueryResultTodayDate", "1973/05/11");

	    Log.v("FragmentForecast", "getTodayWeatherHistory " + now2 + ", saved: " + yesterday);

	    boolean reload = true;
	    if (yesterday.startsWith(now2)) reload = false;

		DayForecast[] today1 = null;
		String jsonResult = null;
		String forecastQueryString = "http://api.wunderground.com/api/" + fragment.appId + "/history_" + now1 + "/lang:" + fragment.language + "/q/"
    			+ latitude
    			+ "," + longitude
    			+ ".json";
		jsonResult = fragment.prefs.getString("preference_LastQueryResultToday1", null);
		if (jsonResult != null && !reload){
			Log.v("FragmentForecast", "preference_LastQueryResultToday1 reuse! ");
		}else{
			jsonResult = WeatherDownloader.fetch(forecastQueryString);

    		SharedPreferences.Editor e = fragment.prefs.edit();
    		e.putString("preference_LastQueryResultToday1", jsonResult);
    		// Only the history branch saves the date, and the hourly cache follows the same reload
    		// flag.
    		e.putString("preference_LastQueryResultTodayDate", now2);
    		e.commit();
		}

		if (jsonResult != null){
			try {
				today1 = WeatherParser.parseHistory(jsonResult, latitude, longitude, country, locality);
			} catch (JSONException e1) {
				Log.v("FragmentForecast", "001" + e1.toString());
			}
		}

		DayForecast[] today2 = null;
		forecastQueryString = "http://api.wunderground.com/api/" + fragment.appId + "/hourly/lang:" + fragment.language + "/q/"
    			+ latitude
    			+ "," + longitude
    			+ ".json";
		jsonResult = fragment.prefs.getString("preference_LastQueryResultToday2", null);
		if (jsonResult != null && !reload){
			Log.v("FragmentForecast", "preference_LastQueryResultToday2 reuse! ");
		}else{
			jsonResult = WeatherDownloader.fetch(forecastQueryString);

    		SharedPreferences.Editor e = fragment.prefs.edit();
    		e.putString("preference_LastQueryResultToday2", jsonResult);
    		e.commit();
		}

		if (jsonResult != null){
			try {
				today2 = WeatherParser.parseHourlyForecast(jsonResult, latitude, longitude, country, locality);
			} catch (JSONException e1) {
				Log.v("FragmentForecast", "001" + e1.toString());
			}
		}

		DayForecast[] today = null;
		// Returns a list only when both queries parsed, with the history entries first and the
		// hourly entries after them; otherwise it returns null.
		if (today1 != null && today2 != null)
			today = (DayForecast[]) FragmentForecast.concatArrays(today1, today2);

		return today;
	}

	/**
	 * Looks up each day's icon first by name in the shared cache, then as the asset "<icon>.gif",
	 * and finally as the broken-image drawable. Whatever bitmap results is cached under the icon
	 * name, so a missing asset is cached as the broken image.
	 */
	private void loadIcons(DayForecast[] dfs){

		Bitmap b = null;

		for (int i=0;i<dfs.length; i++){

			// b is assigned again on each pass, so a cache miss always leaves it null for the
			// asset branch.
			if ((b = (Bitmap) fragment.iconCache.get(dfs[i].conditions.getIcon())) != null){
				dfs[i].iconData = b;
			} else if (b == null) {
				InputStream files = null;
				AssetManager mngr = fragment.getActivity().getAssets();
		        try {
		            files = mngr.open(dfs[i].conditions.getIcon() + ".gif");
		            b = BitmapFactory.decodeStream(files);
		            if (FragmentForecast.verbose)
		            	Log.v("FragmentForecast", "decode icon from assets: " + dfs[i].conditions.getIcon() + ": " + b);
		        } catch (IOException e) {
		            e.printStackTrace();
		        } finally{
		        	if (files != null){
		        		try {
		        			files.close();
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
		        	}
		        }
		    }

			if (b == null)
				b = BitmapFactory.decodeResource(fragment.getResources(),
						R.drawable.format_img_broken);

			dfs[i].iconData = b;
			fragment.iconCache.put(dfs[i].conditions.getIcon(), b);
		}
	}

}
