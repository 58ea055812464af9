/*
 * Shows one page of a six-template slide set that displays the current device's UV index,
 * temperature, humidity, location and the current date/time, all read from the private "settings"
 * SharedPreferences. newInstance stores a page number that onCreate reads back, and onCreateView
 * inflates the matching template, binds only that template's views, then runs loadSettings
 * followed by that template's update method. onResume registers a preference-change listener and
 * posts a reload message to a handler unless one is already queued, and onPause undoes both. The
 * readings live in instance fields (the Celsius flag in a static) written by loadSettings and read
 * by the update methods, which convert to Fahrenheit with integer math when asked.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CameraSlidePageFragment extends Fragment  {
    
    /**
     * Static, so one switch gates the verbose logs of every instance, both in onResume and in
     * loadSettings.
     */
    static boolean debugLogging = false;
    // what-code of the reload that CameraSlideHandler fans out to 8002-8007
    static final int MSG_GET_TRACKER_VALUE = 8001;
    
    /**
     * Set in onAttach and read in onCreateView for the application context; the Fragment lifecycle
     * attaches before it creates the view, so this is non-null there.
     */
    private Activity hostActivity;
    /**
     * Assigned only in onCreateView, yet onResume and loadSettings dereference it, so they depend
     * on the view having been created first, which the lifecycle order gives for onResume.
     */
    private Context appContext;

    /**
     * Expected range 0 to 5, one per template; any other value matches no case in onCreateView,
     * which then returns a null view.
     */
    private int pageIndex;
    
    /**
     * Cached readings shown by the update methods; they hold the onCreate defaults until
     * loadSettings overwrites them from preferences.
     */
    private int uvValue;
    /**
     * Whole degrees Celsius, already truncated from the stored float.
     */
    private int temperatureValue;
    /**
     * Static, so one flag serves every page instance; each onCreate resets it to true and each
     * loadSettings call replaces it with the stored setting.
     */
    private static boolean useCelsius;
    private int humidityValue;
    private String location1Value;
    private String location2Value;
    
    // For template_01
    private TextView uviView1;
    private TextView humidityView1;
    private TextView temperatureView1;
    private TextView temperatureUnitView1;
    private TextView timeView1;
    private TextView location1View1;
    private TextView location2View1;
    
    // For template_02
    private TextView uviView2;
    private TextView humidityView2;
    private TextView temperatureView2;
    private TextView location1View2;
    private TextView time01View2;
    private TextView time02View2;
    
    // For template_03
    private TextView uviView3;
    private TextView humidityView3;
    private TextView temperatureView3;
    private TextView locationView3;
    private TextView timeView3;
    
    // For template_04
    private TextView uviView4;
    private TextView humidityView4;
    private TextView temperatureView4;
    private TextView locationView4;
    private TextView timeView4;
    private ImageView plantImageView4;
    
    // For template_05
    private TextView uviView5;
    private TextView humidityView5;
    private TextView temperatureView5;
    private TextView locationView5;
    private TextView timeView5;
    private ImageView plantImageView5;
    
    // For template_06
    private TextView uviView6;
    private TextView humidityView6;
    private TextView temperatureView6;
    private TextView locationView6;
    private TextView time1View6;
    private TextView time2View6;

    private SharedPreferences settingsPrefs;
    final Handler messageHandler = new CameraSlideHandler(this, (byte) 0);
    
    /**
     * The page number goes into the arguments Bundle under "page", which Android keeps when it
     * re-creates the fragment, so onCreate can always read it back.
     */
    public static CameraSlidePageFragment newInstance(int page) {
        CameraSlidePageFragment pageFragment = new CameraSlidePageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requires creation through newInstance: without arguments getArguments() returns null and
        // this line throws.
        pageIndex = getArguments().getInt("page");
        
        // Defaults that any rendering before loadSettings would show; the location strings start
        // as null, which setText shows as empty.
        uvValue = 0;
        temperatureValue = 0;
        useCelsius = true;
        humidityValue = 0;
        location1Value = null;
        location2Value = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() { 
        super.onResume();
        // Depends on appContext from onCreateView, which the lifecycle runs before onResume.
        settingsPrefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        
        // Register the preference change listener
        settingsPrefs.registerOnSharedPreferenceChangeListener(settingsListener);
        // 8001 requests the tracker values
        if(!messageHandler.hasMessages(MSG_GET_TRACKER_VALUE)) {
            if(debugLogging) Log.v("CameraSlidePageFragment", "onResume(): send MSG_GET_TRACKER_VALUE");
            // The hasMessages check above keeps repeated resumes from queuing a second reload
            // while one is still waiting.
            messageHandler.sendEmptyMessage(MSG_GET_TRACKER_VALUE);
        }
    }
    
    // Listener for settings changes
    public SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SettingsChangeListener(this); 
    
    @Override
    public void onPause() { 
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so preference changes made
        // while the page is paused are not delivered to it.
        settingsPrefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        
        // Every code of the reload chain is removed, so no queued step runs while the page is not
        // resumed.
        messageHandler.removeMessages(MSG_GET_TRACKER_VALUE);
        messageHandler.removeMessages(8002);
        messageHandler.removeMessages(8003);
        messageHandler.removeMessages(8004);
        messageHandler.removeMessages(8005);
        messageHandler.removeMessages(8006);
        messageHandler.removeMessages(8007);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = null;
        
        // The application context is kept rather than the Activity, and all later preference reads
        // use it.
        appContext = hostActivity.getApplicationContext();
        
        // Page index maps directly to layout: 0 to template_01 up to 5 to template_06. Each case
        // binds only its own view fields, so the other templates' fields stay null, which is why
        // every update method null-checks each view.
        switch(pageIndex) {
        case 0:
            layout = (ViewGroup)inflater.inflate(R.layout.template_01, container, false);
            
            uviView1 = (TextView)layout.findViewById(R.id.uvi);
            humidityView1 = (TextView)layout.findViewById(R.id.humidity);
            temperatureView1 = (TextView)layout.findViewById(R.id.temperature1);
            temperatureUnitView1 = (TextView)layout.findViewById(R.id.temperature2);
            timeView1 = (TextView)layout.findViewById(R.id.time);
            location1View1 = (TextView)layout.findViewById(R.id.location1);
            location2View1 = (TextView)layout.findViewById(R.id.location2);

            // loadSettings must come before the update call; otherwise the template would render
            // the zero and null defaults from onCreate.
            loadSettings();
            updateTemplate01();
            break;
        case 1:
            layout = (ViewGroup)inflater.inflate(R.layout.template_02, container, false);
            
            // Templates 02 to 06 reuse the same view ids, such as uvi_txt; each lookup resolves
            // inside the layout just inflated, so the ids do not clash.
            uviView2 = (TextView)layout.findViewById(R.id.uvi_txt);
            humidityView2 = (TextView)layout.findViewById(R.id.humidity_txt);
            temperatureView2 = (TextView)layout.findViewById(R.id.temperature_txt);
            time01View2 = (TextView)layout.findViewById(R.id.time01);
            time02View2 = (TextView)layout.findViewById(R.id.time02);
            location1View2 = (TextView)layout.findViewById(R.id.location1_txt);

            loadSettings();
            updateTemplate02();
            break;
        case 2:
            layout = (ViewGroup)inflater.inflate(R.layout.template_03, container, false);
            
            uviView3 = (TextView)layout.findViewById(R.id.uvi_txt);
            humidityView3 = (TextView)layout.findViewById(R.id.humidity_txt);
            temperatureView3 = (TextView)layout.findViewById(R.id.temperature_txt);
            timeView3 = (TextView)layout.findViewById(R.id.time_txt);
            locationView3 = (TextView)layout.findViewById(R.id.location_txt);

            loadSettings();
            updateTemplate03();
            break;
        case 3:
            layout = (ViewGroup)inflater.inflate(R.layout.template_04, container, false);
            
            uviView4 = (TextView)layout.findViewById(R.id.uvi_txt);
            humidityView4 = (TextView)layout.findViewById(R.id.humidity_txt);
            temperatureView4 = (TextView)layout.findViewById(R.id.temperature_txt);
            timeView4 = (TextView)layout.findViewById(R.id.time_txt);
            locationView4 = (TextView)layout.findViewById(R.id.location_txt);
            plantImageView4 = (ImageView)layout.findViewById(R.id.plant_img);
            
            loadSettings();
            updateTemplate04();
            break;
        case 4:
            layout = (ViewGroup)inflater.inflate(R.layout.template_05, container, false);
            
            uviView5 = (TextView)layout.findViewById(R.id.uvi_txt);
            humidityView5 = (TextView)layout.findViewById(R.id.humidity_txt);
            temperatureView5 = (TextView)layout.findViewById(R.id.temperature_txt);
            timeView5 = (TextView)layout.findViewById(R.id.time_txt);
            locationView5 = (TextView)layout.findViewById(R.id.location_txt);
            plantImageView5 = (ImageView)layout.findViewById(R.id.plant_img);
            
            loadSettings();
            updateTemplate05();
            break;
        case 5:
            layout = (ViewGroup)inflater.inflate(R.layout.template_06, container, false);
            
            uviView6 = (TextView)layout.findViewById(R.id.uvi_txt);
            humidityView6 = (TextView)layout.findViewById(R.id.humidity_txt);
            temperatureView6 = (TextView)layout.findViewById(R.id.temperature_txt);
            time1View6 = (TextView)layout.findViewById(R.id.time1_txt);
            time2View6 = (TextView)layout.findViewById(R.id.time2_txt);
            locationView6 = (TextView)layout.findViewById(R.id.location_txt);
            
            loadSettings();
            updateTemplate06();
            break;
        }
        return layout;
    }
    
    final void loadSettings() {
        SharedPreferences pref;
        
        // Read device ID (value not used)
        pref = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.getInt("current_device_id", 0);

        // Get UV value
        uvValue = pref.getInt("current_device_uv", 0);
        
        // Get temperature value
        final float tempValue = pref.getFloat("current_device_temperature_float", 0);
        // The cast truncates toward zero, so 21.9 becomes 21 and -0.7 becomes 0.
        temperatureValue = (int)tempValue;
        
        // Get humidity value
        humidityValue = pref.getInt("current_device_humidity", 0);
        
        // Get location1 position
        SharedPreferences locationPref = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final String address_current = locationPref.getString("address_current", null);
        final String address_foursquare = locationPref.getString("address_foursquare", null);
        // A non-empty value under the second key wins; null or an empty string falls back to
        // address_current, which may itself be null and then shows as blank text.
        if(address_foursquare == null || address_foursquare.length() == 0){
            location1Value = address_current;
        } else {
            location1Value = address_foursquare;
        }
        
        // Get location2 position
        SharedPreferences regionPref = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final String address_subadmin = regionPref.getString("address_subadmin", null);
        final String address_admin = regionPref.getString("address_admin", null);
        // Only null triggers the fallback to the admin area; an empty subadmin string is kept and
        // shows as blank.
        if(address_subadmin == null){
            location2Value = address_admin;
        } else {
            location2Value = address_subadmin;
        }
        
        if(debugLogging) {
            Log.v("CameraSlidePageFragment", "getTrackerValue(): " + 
                "mLocation01Value="+location1Value + " ,mLocation02Value="+location2Value);
        }

        // Get temperature setting
        useCelsius = pref.getBoolean("settings_temperature", true);
    }
    
    /**
     * Builds year, month and day joined by the delimiter. Calendar.MONTH counts from zero, hence
     * the +1. No zero padding is added, so a single-digit month or day stays one digit.
     */
    private static String getDateString(String delimiter) {
        final Calendar c = Calendar.getInstance();
        final int yy = c.get(Calendar.YEAR);
        final int mm = c.get(Calendar.MONTH) + 1;
        final int dd = c.get(Calendar.DAY_OF_MONTH);
        return new StringBuilder().append(String.valueOf(yy)).append(delimiter).append(String.valueOf(mm)).append(delimiter).append(String.valueOf(dd)).toString();
    }
    
    private static String getCurrentTime() {
        // HH is the 24-hour clock, so early afternoon reads as 14:05, not 2:05; the time is taken
        // in the device's default time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * template_01 is the only layout with a separate unit view: the number gets a degree sign and
     * the Celsius or Fahrenheit label goes into temperatureUnitView1.
     */
    final void updateTemplate01() {
        String temp;
        
        if(uviView1 != null) uviView1.setText(String.valueOf(uvValue));

        if(useCelsius) {
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_degree_txt);
            if(temperatureUnitView1 != null) temperatureUnitView1.setText(R.string.template_celsius_txt);
        } else {
            // Integer Fahrenheit: 25 gives 225/5 = 45, plus 32 = 77. Java division truncates
            // toward zero, so -3 gives -27/5 = -5, plus 32 = 27.
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_degree_txt);
            if(temperatureUnitView1 != null) temperatureUnitView1.setText(R.string.template_fahrenheit_txt);
        }
        if(temperatureView1 != null) temperatureView1.setText(temp);
        
        if(humidityView1 != null) humidityView1.setText(String.valueOf(humidityValue) + "%");
        if(location1View1 != null) location1View1.setText(location1Value);
        if(location2View1 != null) location2View1.setText(location2Value);
        
        // Produces the dotted date, " / ", then HH:mm in a single view.
        temp = getDateString(".") + " / " + getCurrentTime();
        if(timeView1 != null) timeView1.setText(temp);
    }
    
    final void updateTemplate02() {
        String temp;

        if(uviView2 != null) uviView2.setText(String.valueOf(uvValue)); 
        if(humidityView2 != null) humidityView2.setText(String.valueOf(humidityValue)+"%");
        
        if(useCelsius) {
            // Templates 02 to 06 append one string resource that carries the unit instead of
            // setting a separate unit view.
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_celsius);
        } else {
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_fahrenheit);
        }
        if(temperatureView2 != null) temperatureView2.setText(temp); 
        
        // Date and time are split across two views, with the date using slashes.
        if(time01View2 != null) time01View2.setText(getDateString("/"));
        if(time02View2 != null) time02View2.setText(getCurrentTime());
        
        if(location1View2 != null) location1View2.setText(location1Value);
    }
    
    final void updateTemplate03() {
        String temp;

        if(uviView3 != null) uviView3.setText(String.valueOf(uvValue));                       
        if(humidityView3 != null) humidityView3.setText(String.valueOf(humidityValue)+"%");
        
        if(useCelsius) {
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_celsius);
        } else {
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_fahrenheit);
        }
        if(temperatureView3 != null) temperatureView3.setText(temp);
        
        // template_03 shows only the date, with no time of day.
        if(timeView3 != null) timeView3.setText(getDateString("/"));
        if(locationView3 != null) locationView3.setText(location1Value);
    }
    
    final void updateTemplate04() {
        String temp;

        if(uviView4 != null) uviView4.setText(String.valueOf(uvValue));                       
        if(humidityView4 != null) humidityView4.setText(String.valueOf(humidityValue)+"%");
        
        if(useCelsius) {
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_celsius);
        } else {
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_fahrenheit);
        }
        if(temperatureView4 != null) temperatureView4.setText(temp);
        
        if(timeView4 != null) timeView4.setText(getDateString("/"));
        if(locationView4 != null) locationView4.setText(location1Value);
        
        // The plant image uses the stored Celsius value even when Fahrenheit is displayed, so the
        // unit setting never changes which image appears.
        updatePlantImage(plantImageView4);
    }
    
    final void updateTemplate05() {
        String temp;

        if(uviView5 != null) uviView5.setText(String.valueOf(uvValue));                       
        if(humidityView5 != null) humidityView5.setText(String.valueOf(humidityValue)+"%");
        
        if(useCelsius) {
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_celsius);
        } else {
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_fahrenheit);
        }
        if(temperatureView5 != null) temperatureView5.setText(temp);
        
        // Date and time share one view, separated by two spaces.
        if(timeView5 != null) timeView5.setText(getDateString("/") + "  " + getCurrentTime());
        if(locationView5 != null) locationView5.setText(location1Value);
        
        updatePlantImage(plantImageView5);
    }
    
    final void updateTemplate06() {
        String temp;

        if(uviView6 != null) uviView6.setText(String.valueOf(uvValue));                       
        if(humidityView6 != null) humidityView6.setText(String.valueOf(humidityValue)+"%");
        
        if(useCelsius) {
            temp = String.valueOf(temperatureValue) + getResources().getString(R.string.template_celsius);
        } else {
            int cal = temperatureValue*9/5 + 32;
            temp = String.valueOf(cal) + getResources().getString(R.string.template_fahrenheit);
        }
        if(temperatureView6 != null) temperatureView6.setText(temp);
        
        if(time1View6 != null) time1View6.setText(getDateString("/"));
        // Same split as template_02: the date goes in the first view and HH:mm in the second.
        if(time2View6 != null) time2View6.setText(getCurrentTime());
        
        if(locationView6 != null) locationView6.setText(location1Value);
    }
    
    /**
     * Picks one of 21 images on a 3 by 7 grid. Humidity below 40, 40 to 69, or 70 and above
     * selects l, m or h; temperature below 0, 0 to 4, 5 to 11, 12 to 17, 18 to 26, 27 to 34, or 35
     * and above selects 1 to 7. Branches are tested in order and together cover every int pair, so
     * exactly one applies. For example, humidity 55 and temperature 20 fail every l branch and
     * land on plant_m5. A null view is skipped.
     */
    private void updatePlantImage(ImageView plantImageView) {
        if(plantImageView != null) {
            if(humidityValue < 40 && temperatureValue < 0) {
                plantImageView.setImageResource(R.drawable.plant_l1);
            } else if(humidityValue < 40 && temperatureValue < 5) {
                plantImageView.setImageResource(R.drawable.plant_l2);
            } else if(humidityValue < 40 && temperatureValue < 12) {
                plantImageView.setImageResource(R.drawable.plant_l3);
            } else if(humidityValue < 40 && temperatureValue < 18) {
                plantImageView.setImageResource(R.drawable.plant_l4);
            } else if(humidityValue < 40 && temperatureValue < 27) {
                plantImageView.setImageResource(R.drawable.plant_l5);
            } else if(humidityValue < 40 && temperatureValue < 35) {
                plantImageView.setImageResource(R.drawable.plant_l6);
            } else if(humidityValue < 40 && temperatureValue >= 35) {
                plantImageView.setImageResource(R.drawable.plant_l7);
            } else if(humidityValue < 70 && temperatureValue < 0) {
                plantImageView.setImageResource(R.drawable.plant_m1);
            } else if(humidityValue < 70 && temperatureValue < 5) {
                plantImageView.setImageResource(R.drawable.plant_m2);
            } else if(humidityValue < 70 && temperatureValue < 12) {
                plantImageView.setImageResource(R.drawable.plant_m3);
            } else if(humidityValue < 70 && temperatureValue < 18) {
                plantImageView.setImageResource(R.drawable.plant_m4);
            } else if(humidityValue < 70 && temperatureValue < 27) {
                plantImageView.setImageResource(R.drawable.plant_m5);
            } else if(humidityValue < 70 && temperatureValue < 35) {
                plantImageView.setImageResource(R.drawable.plant_m6);
            } else if(humidityValue < 70 && temperatureValue >= 35) {
                plantImageView.setImageResource(R.drawable.plant_m7);
            } else if(humidityValue >= 70 && temperatureValue < 0) {
                plantImageView.setImageResource(R.drawable.plant_h1);
            } else if(humidityValue >= 70 && temperatureValue < 5) {
                plantImageView.setImageResource(R.drawable.plant_h2);
            } else if(humidityValue >= 70 && temperatureValue < 12) {
                plantImageView.setImageResource(R.drawable.plant_h3);
            } else if(humidityValue >= 70 && temperatureValue < 18) {
                plantImageView.setImageResource(R.drawable.plant_h4);
            } else if(humidityValue >= 70 && temperatureValue < 27) {
                plantImageView.setImageResource(R.drawable.plant_h5);
            } else if(humidityValue >= 70 && temperatureValue < 35) {
                plantImageView.setImageResource(R.drawable.plant_h6);
            } else if(humidityValue >= 70 && temperatureValue >= 35) {
                plantImageView.setImageResource(R.drawable.plant_h7);
            }
        }
    }
}
