/*
 * Lets the user pick a nearby venue from a searchable list. onCreate stores null under
 * address_foursquare, starts a JsonLocationTask in the background and shows a progress dialog.
 * buildFourSquareLocationList turns the venues array into list rows with category icons and an
 * item click listener, and dismissProgress hides the dialog. onDestroy releases both lists, hides
 * the dialog and cancels the task unless it is already cancelled.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldeza.clouddevice.venue.Venue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSelectActivity extends Activity {
	static boolean DEBUG_LOG = true;
	
	EditText searchInput;
	ListView listView;
	/**
	 * Filled by loadLatestLocation from saved preferences; stays 0 until then.
	 */
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Raw list of row maps used as the SimpleAdapter data; it is cleared and refilled on every
	 * build.
	 */
	List venueList =  new ArrayList();
	/**
	 * Venue results read by buildFourSquareLocationList; null until set.
	 */
	Venue venues[] = null;
	
	/* the dialog shown while loading locations */
	private Dialog progressDialog;
	
    final Handler handler = new LocationHandler(this, (byte) 0);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_sel);

		searchInput = (EditText) findViewById(R.id.inputSearch);
		listView = (ListView) findViewById(R.id.list_view);
		
		searchInput.addTextChangedListener(new LocationSearchTextWatcher(LocationSelectActivity.this));
		
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as null every time the screen opens, so no earlier address is left in place when
		// it starts.
		editor.putString("address_foursquare",  null );
		editor.commit();
		
		//get location info
		searchTask = new JsonLocationTask(this, (byte) 0);	
		// Build.VERSION.SDK is a string and is parsed here. From Honeycomb on, execute() runs
		// tasks one after another, so the thread pool is asked for directly to run this task in
		// parallel.
		if(Integer.valueOf(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
		{
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
		}else{
			searchTask.execute(new String[] { "" });
		}
	
		/* show progress bar while loading */
		showProgress(true);
	
	}
	
    /**
     * Kept in a field so onDestroy can cancel the task.
     */
    JsonLocationTask searchTask;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(DEBUG_LOG) Log.v("LocationSelectActivity", "onDestroy()");
		// The list and array are cleared and set to null to release the row data and results;
		// buildFourSquareLocationList checks both for null afterwards.
		if( venueList != null){
			venueList.clear();
		}	
		venueList = null;
		
		if(venues != null){
			for(int i=0; i< venues.length;i++){
				venues[i] = null;
			}
		}
		venues = null;
		
		showProgress(false);
		
		// cancel(true) may interrupt the task while it is running.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
			
	}

	/* today's date as yyyyMMdd */
	static String getDateString() {
		// Calendar months count from 0, hence the +1; month and day are zero-padded, so month 3,
		// day 5 gives the year followed by 0305.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = String.valueOf(year);
		if(month < 10){
			date = date + "0" + String.valueOf(month);
		}else{
			date = date + String.valueOf(month);
		}
		if(day < 10){
			return date + "0" + String.valueOf(day);
		}
		return date + String.valueOf(day);
	}

	public final void loadLatestLocation(){
    	SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
    	// Coordinates are stored as the raw bits of a double inside a long and are converted back
    	// here; a missing key gives 0.0.
    	latitude = Double.longBitsToDouble(settings.getLong("location_latitude", 0) );
    	longitude = Double.longBitsToDouble(settings.getLong("location_longitude", 0) );
    	if(DEBUG_LOG) Log.v("LocationSelectActivity", "getLatestLocation(): lat=" + latitude + " ,lng=" + longitude);
    }

	/* fill the list view with the found venues, picking an icon by category */
	static void buildFourSquareLocationList(LocationSelectActivity activity) {
		if(DEBUG_LOG) Log.d("LocationSelectActivity", "builFourSquareLocationList()");
		// Rows are rebuilt from scratch each time; nothing happens when venueList was released in
		// onDestroy or when no venues are set.
		if(activity.venueList != null){
			activity.venueList.clear();
			if(activity.venues != null){
				for(int i=0; i< activity.venues.length; i++){
					Map item = new HashMap();
					String iconUrl = activity.venues[i].iconUrl;
					int imageId;
					// The icon is picked by the category prefix of the venue's icon URL. The food
					// subcategories are tested before the general food prefix, because that prefix
					// matches all of them. Event URLs, unknown categories and a null URL all get
					// the event icon.
					if(iconUrl != null){
						if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/arts_entertainment")){
							imageId = R.drawable.foursquare_art;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/juicebar")){
							imageId = R.drawable.foursquare_juicebar;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/fastfood")){
							imageId = R.drawable.foursquare_fastfood;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/japanese")){
							imageId = R.drawable.foursquare_japanese;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/cafe")){
							imageId = R.drawable.foursquare_cafe;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/coffeeshop")){
							imageId = R.drawable.foursquare_coffeeshop;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/ramen")){
							imageId = R.drawable.foursquare_ramen;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/asian")){
							imageId = R.drawable.foursquare_asian;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/italian")){
							imageId = R.drawable.foursquare_italian;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/chinese")){
							imageId = R.drawable.foursquare_chinese;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/breakfast")){
							imageId = R.drawable.foursquare_breakfast;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/thai")){
							imageId = R.drawable.foursquare_thai;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food/steakhouse")){
							imageId = R.drawable.foursquare_steakhouse;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/building")){
							imageId = R.drawable.foursquare_building;
						}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/education")){
							imageId = R.drawable.foursquare_education;
						}else if(!iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/event")){
							if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/food")){
								imageId = R.drawable.foursquare_food;
							}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/nightlife")){
								imageId = R.drawable.foursquare_nightlife;
							}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/parks_outdoors")){
								imageId = R.drawable.foursquare_parks;
							}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/shops")){
								imageId = R.drawable.foursquare_shop;
							}else if(iconUrl.startsWith("https://ss1.4sqi.net/img/categories_v2/travel")){
								imageId = R.drawable.foursquare_travel;
							}else{
								imageId = R.drawable.foursquare_event;
							}
						}else{
							imageId = R.drawable.foursquare_event;
						}
					}else{
						imageId = R.drawable.foursquare_event;
					}
					item.put("image", imageId);
					item.put("text1", activity.venues[i].name);
					// Second line is the address plus the distance in metres, or the distance
					// alone when there is no address.
					if(activity.venues[i].address != null && activity.venues[i].address.length() > 0){
						item.put("text2", activity.venues[i].address + ", " + Long.toString(activity.venues[i].distance) + "m");
					}else{
						item.put("text2", Long.toString(activity.venues[i].distance) + "m");
					}
					activity.venueList.add(item);
				}
				// The keys image, text1 and text2 map in order onto the row views image, text1 and
				// text2.
				SimpleAdapter mySimpleAdapter = new SimpleAdapter(activity, activity.venueList, R.layout.simple_adapter,
						new String[] { "image", "text1", "text2" }, new int[] { R.id.image, R.id.text1, R.id.text2 });
				activity.listView.setAdapter(mySimpleAdapter);
				activity.listView.setOnItemClickListener(new LocationItemClickListener(activity));
			}
		}
	}

	static void dismissProgress(LocationSelectActivity activity) {
		activity.showProgress(false);
	}
    
	/**
	* Shows or hides a spinning progress dialog.
	*/
	final void showProgress(boolean on) {
		/* destroy the previous progress dialog */
		if (progressDialog != null) {
			// Any existing dialog is cancelled first, so at most one is shown, and calling with
			// false only removes it.
			progressDialog.cancel();
			progressDialog = null;
		}
		
		if (on) {
			// Created indeterminate and non-cancelable, then made cancelable below; the width is
			// fixed at 500 pixels.
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.s4_5_location_loadings), true, false); 
			WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
			params.width = 500;
			progressDialog.getWindow().setAttributes(params);
			progressDialog.setCancelable(true);
		}
	}
}
