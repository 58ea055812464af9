/*
 * Shows a forecast list and hides a cloud placeholder once a background WeatherLoadTask delivers
 * results. A task starts each time the view is created and each time a refresh is requested from
 * the menu or the sync button, and any running task is cancelled first. The task reads and writes
 * much of this fragment's state directly: the query settings, forecasts, adapter, errorText,
 * cloudPart, slideAnimation, userVisible and the shared icon cache. The loading flag drives a
 * spinning, unclickable sync button, shown only while the fragment is visible to the user.
 */
package com.peldeza.clouddevice.weatherapp;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.weatherapp.model.TwoWayView;
import com.peldeza.clouddevice.weatherapp.model.DayForecast;

import java.lang.reflect.Array;
import java.util.HashMap;

public class FragmentForecast extends Fragment {
	/**
	 * Gates the Log.v calls here and in WeatherLoadTask; the task's other log lines are always
	 * written.
	 */
	static boolean verbose = false;

	private static FragmentForecast instance = null;
	public TwoWayView forecastList;
	/**
	 * The first call creates the fragment, and every later call returns that same object.
	 */
	public static Fragment getInstance(){
		if (instance == null) instance = new FragmentForecast();
		return instance;
	}

	WeatherAdapter adapter;
	private View syncButton;
	TextView errorText;

	private WeatherLoadTask loadTask;

	/**
	 * Filled by the load task on its background thread; onDestroy drops each entry's bitmap and
	 * location.
	 */
	DayForecast[] forecasts = null;

	/**
	 * Read from string resources and placed in every query URL the load task builds.
	 */
	String appId, language;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (verbose) Log.v("FragmentForecast", "onCreate():");

		// to handle the onCreateOptionsMenu
		setHasOptionsMenu(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        appId = getActivity().getString(R.string.wundergroundkey);
        language = getActivity().getString(R.string.wundergroundlang);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The full screen width lets the slide move the cloud part completely off the left edge
        // within 1000 ms.
        screenWidth = size.x;

        slideAnimation = new TranslateAnimation( 0, -screenWidth, 0, 0);
        slideAnimation.setDuration(1000);

        LinearInterpolator mLin = new LinearInterpolator();

        // Turns about the view's own centre (0.5, 0.5) forever, and the linear interpolator keeps
        // the speed constant on each turn.
        spinAnimation = new RotateAnimation(0, 360f,
        		Animation.RELATIVE_TO_SELF, 0.5f,
        		Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(mLin);

    	super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (verbose) Log.v("FragmentForecast", "onCreateView():");

		View rootView = inflater.inflate(R.layout.fragment_forecast, null);

		errorText = (TextView) rootView.findViewById(R.id.errText);
		forecastList = (TwoWayView) rootView.findViewById(R.id.list);
		forecastList.forecastMode = true;

		cloudPart = rootView.findViewById(R.id.weather_cloudpart);

		// The list stays hidden and the cloud shows until a load succeeds.
		setContentVisible(false);

		forecastList.observer = new ForecastViewListener(this);

		syncButton = rootView.findViewById(R.id.btn_weather_sync);
		syncButton.setOnClickListener(new RefreshClickListener(this));

	    // Created only once, because it is static and outlives this view.
	    if (iconCache == null)	iconCache = new HashMap();

	    // cancel(true) also interrupts the background thread, so only the newest task goes on to
	    // deliver results.
	    if (loadTask != null)
	    	loadTask.cancel(true);

	    loadTask = new WeatherLoadTask(this);

		// Build.VERSION.SDK is a string, so it is parsed first; from Honeycomb on, the thread pool
		// executor is used in place of the default execute().
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB){
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
		} else {
			loadTask.execute(new String[] { "" });
		}

		return rootView;
	}

	/**
	 * Also read by the task, which sleeps and shows the cloud only while this is true.
	 */
	boolean userVisible = false;
	private boolean loading = false;
	/**
	 * The state is always recorded, but the button is touched only while visible and once the view
	 * exists. setUserVisibleHint replays it later.
	 */
	final void setLoading(boolean mloading){
		loading = mloading;

		if (this.userVisible && syncButton != null){
			if (mloading){
				syncButton.setClickable(false);

				syncButton.clearAnimation();
				syncButton.setAnimation(spinAnimation);
				spinAnimation.startNow();
			} else {
				syncButton.clearAnimation();

				syncButton.setClickable(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (verbose) Log.v("FragmentForecast", "onDestroy");

	    if (loadTask != null)
	    	loadTask.cancel(true);

    	if (forecasts != null){
    		for (int i=0; i<forecasts.length; i++){
    			forecasts[i].iconData = null;
    			forecasts[i].location = null;
    			forecasts[i] = null;
    		}
    		forecasts = null;
    	}

    	if (forecastList != null){
			forecastList.setAdapter(null);
			forecastList = null;
    	}

    	if (adapter != null)
			adapter = null;

		super.onDestroy();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		if (verbose) Log.v("FragmentForecast", "onCreateOptionsMenu():");

		inflater.inflate(R.menu.menu_forecast, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        case R.id.menu_action_refresh:
	        	refreshForecast();
	    		return true;
	        default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Removes the stored forecast and today results, so the next load misses every cache check and
	 * downloads again.
	 */
	public final void refreshForecast(){
		SharedPreferences.Editor e = prefs.edit();
		e.putString("preference_forecast_LastQueryString", "");
		e.putString("preference_forecast_LastQueryResul", null);
		e.putString("preference_LastQueryResultTodayDate", null);
		e.putString("preference_LastQueryResultToday1", null);
		e.putString("preference_LastQueryResultToday2", null);
		e.commit();

		setContentVisible(false);
		// Clears the old rows at once, rather than leaving them until the new task finishes.
		forecastList.setAdapter(null);

	    if (loadTask != null)
	    	loadTask.cancel(true);

	    loadTask = new WeatherLoadTask(this);
	    if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB){
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
		} else {
			loadTask.execute(new String[] { "" });
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		userVisible = isVisibleToUser;
		if (verbose) Log.v("FragmentForecast", "setUserVisibleHint  " + userVisible + "/" + loading);

		if (userVisible) setLoading(loading);
	}

	/**
	 * The output takes its component type from in1, so casting it to DayForecast[] works when in1
	 * is DayForecast[]. For lengths 3 and 2 the result holds 5 items, with in2 starting at index
	 * 3.
	 */
	public static Object[] concatArrays(Object[] in1, Object[] in2) {
	    int in1Len = in1.length;
	    int in2Len = in2.length;
	    Object[] output = (Object[]) Array.newInstance(in1.getClass().getComponentType(),
	            in1Len + in2Len);
	    System.arraycopy(in1, 0, output, 0, in1Len);
	    System.arraycopy(in2, 0, output, in1Len, in2Len);
	    return output;
	}

	View cloudPart;

    /**
     * The two views are toggled in opposite ways: true shows the list and hides the cloud, and
     * false does the reverse. A view that is not there yet is skipped.
     */
    final void setContentVisible(boolean visible){
    	if (cloudPart != null)
    		cloudPart.setVisibility(visible? View.GONE  : View.VISIBLE);

    	if (forecastList != null)
    		forecastList.setVisibility(visible? View.VISIBLE : View.GONE );

    }

	 /**
	  * Maps an icon name to its decoded Bitmap, so each icon is decoded once and shared by all
	  * fragment instances.
	  */
	 static HashMap iconCache;

	  private Animation spinAnimation;
	  /**
	   * Each load task sets its own end listener on this animation, replacing the previous task's
	   * listener.
	   */
	  Animation slideAnimation;

	  private int screenWidth = 0;
}
