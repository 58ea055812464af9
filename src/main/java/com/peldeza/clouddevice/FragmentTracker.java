/*
 * Shows the selected sensor device's latest UV, temperature and humidity on a tracker screen. It
 * also shows the weekday and date, a location text, warning icons, and a plant image and
 * background chosen from the readings. Readings live in the "settings" preferences: loadSettings
 * copies them into fields, loadTrackerView renders the fields, and updateSharedPreferences stores
 * new readings, then schedules one delayed refresh through handler message 4002. onResume
 * registers a broadcast receiver, a preference listener and a content observer and posts messages
 * 4001 and 4003; onPause removes the registrations and the pending 4001 and 4002 messages. Picking
 * a device from the panel list stores it as current, copies its latest sample into preferences and
 * posts message 4004 with its id.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;
import com.peldeza.clouddevice.notification.NotificationMsgManager;
import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.sensortag.FirmwareDialog;
import com.peldeza.clouddevice.sensortag.FwUpdateListener;
import com.peldeza.clouddevice.sensortag.oad.FwUpdateActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener of the device list and as the listener the firmware dialog calls back
 * when an update is confirmed.
 */
public class FragmentTracker extends Fragment implements AdapterView.OnItemClickListener,
		FwUpdateListener {

	static String TAG = "FragmentTracker";

	SharedPreferences prefs;
	/**
	 * Created lazily by the first getInstance call and returned unchanged by every later call.
	 */
	private static FragmentTracker instance;
	ImageView plantImage;
	RelativeLayout devicePanelLayout;
	private LinearLayout trackerArea;
	private ListView deviceListView;
	private DeviceListAdapter deviceAdapter;
	private ContentResolver contentResolver;
	private TrackerContentObserver trackerObserver;
	/**
	 * Assigned in onCreateView from the attached activity; loadSettings and readFirmwareVersion
	 * read through it, so both need the view to have been created first.
	 */
	Context appContext;
	/**
	 * Mirrors of the stored readings; temperature is the truncated integer form of
	 * temperatureFloat, which holds degrees Celsius.
	 */
	boolean celsius;
	int uv;
	int temperature;
	float temperatureFloat;
	int humidity;
	TextView temperatureText;
	TextView temperatureDecimalText;
	TextView temperatureUnitText;
	TextView uvText;
	TextView humidityText;
	TextView dateTimeText;
	TextView locationText;
	private ImageView temperatureWarningIcon;
	private ImageView uvWarningIcon;
	private ImageView humidityWarningIcon;
	/**
	 * Messages 4001 to 4004 posted by this class are interpreted by TrackerHandler, which also
	 * receives the content observer's notifications.
	 */
	final Handler handler = new TrackerHandler(this, (byte) 0);

	/**
	 * Tracks the panel state separately from the layout's visibility; toggleDevicePanel flips it
	 * and hideDevicePanel clears it.
	 */
	private boolean devicePanelShown = false;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to the first entry.
	 */
	private String[] dayNames;
	String address;

	private IntentFilter intentFilter;

	/**
	 * Set in onAttach, which runs before onCreateView reads it for the application context.
	 */
	Activity activity;

	static Fragment getInstance() {
		if (instance == null)
			instance = new FragmentTracker();
		return instance;
	}

	static String getFragmentTag() {
		return "FragmentTracker";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView():");
		View result = inflater.inflate(R.layout.fragment_tracker, null);
		uvText = (TextView) result.findViewById(R.id.tracker_text_uv_value);
		humidityText = (TextView) result
				.findViewById(R.id.tracker_text_humidity_value);
		temperatureText = (TextView) result
				.findViewById(R.id.tracker_text_temperature_value);
		temperatureDecimalText = (TextView) result
				.findViewById(R.id.tracker_text_temperature_value1);
		temperatureUnitText = (TextView) result
				.findViewById(R.id.tracker_text_temperature_value2);
		dateTimeText = (TextView) result.findViewById(R.id.date_time);
		locationText = (TextView) result.findViewById(R.id.location);
		plantImage = (ImageView) result.findViewById(R.id.plant_img);
		temperatureWarningIcon = (ImageView) result
				.findViewById(R.id.tracker_temperature_warning);
		uvWarningIcon = (ImageView) result.findViewById(R.id.tracker_uv_warning);
		humidityWarningIcon = (ImageView) result
				.findViewById(R.id.tracker_humidity_warning);
		trackerArea = (LinearLayout) result.findViewById(R.id.area_trcker);
		appContext = activity.getApplicationContext();
		devicePanelLayout = (RelativeLayout) result
				.findViewById(R.id.switch_device_layout);
		devicePanelLayout.setOnClickListener(new HideViewClickListener(this));
		deviceListView = (ListView) result.findViewById(R.id.switch_device_list);
		deviceAdapter = new DeviceListAdapter();
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);

		// Registered in onResume for the device URI and its descendants, and unregistered in
		// onPause.
		trackerObserver = new TrackerContentObserver(this, handler);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate(): savedInstanceState=" + savedInstanceState);

		uv = 0;
		temperature = 0;
		celsius = true;
		humidity = 0;
		address = null;
		temperatureFloat = 0;

		// Read once per creation, then used by formatDate for every refresh.
		this.dayNames = getResources().getStringArray(R.array.day_of_week);

		// Registered with the receiver on each resume, so data notifications and warning-view
		// updates reach the fragment only while it is resumed.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.peldeza.ble.ACTION_DATA_NOTIFY");
		intentFilter
				.addAction("com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach(): activity=" + activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");

		if (contentResolver == null)
			contentResolver = getActivity().getContentResolver();

		getActivity().registerReceiver(receiver, intentFilter);
		handler.sendEmptyMessage(4001);
		// prefs is first assigned here, so every path that reads prefs (loadTrackerView,
		// setCurrentDevice, scheduleUpdate callers, the device panel) needs onResume to have run.
		prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(settingsListener);
		getActivity().getContentResolver().registerContentObserver(
				SensorContentProvider.DEVICE_URI, true, trackerObserver);
		handler.sendEmptyMessage(4003);
		showFirmwareDialog();
		// Starts tracking on resume; onPause sends the same call with false.
		updateBleTracking(true);
		updateUvBackground();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause()");

		getActivity().getContentResolver().unregisterContentObserver(
				trackerObserver);
		getActivity().unregisterReceiver(receiver);
		// Drops any pending load and the throttled refresh so neither runs while paused; message
		// 4003 is not removed.
		handler.removeMessages(4001);
		handler.removeMessages(4002);
		prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
		updateBleTracking(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Locks on TAG, as updateSharedPreferences does, so the fields are not filled while another
	 * thread is writing them. The int temperature truncates toward zero: 23.9 gives 23 and -0.4
	 * gives 0.
	 */
	static void loadSettings(FragmentTracker tracker) {
		synchronized (TAG) {
			SharedPreferences settings = tracker.appContext.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			tracker.uv = settings.getInt("current_device_uv", 0);
			tracker.humidity = settings.getInt("current_device_humidity", 0);
			tracker.celsius = settings.getBoolean("settings_temperature", true);
			tracker.temperatureFloat = settings.getFloat(
					"current_device_temperature_float", 0.0F);
			tracker.temperature = (int) tracker.temperatureFloat;
		}
	}

	/**
	 * Writes the fields into the views; each view is null-checked, but prefs must already be set
	 * for the location lookup below.
	 */
	static void loadTrackerView(FragmentTracker tracker) {
		Log.v(TAG, "loadTrakerView(): UV=" + tracker.uv + " ,Temperature="
				+ tracker.temperature + " ,Celsius=" + tracker.celsius
				+ " ,Humidity=" + tracker.humidity);
		if (tracker.uvText != null) {
			tracker.uvText.setText(String.valueOf(tracker.uv));
		}
		if (tracker.celsius) {
			// For example 23.46 formats as "23.5", giving "23" and ".5"; both parts come from the
			// one rounded text, so 23.96 shows 24.0 and -0.4 keeps its sign. The separator follows
			// the default locale.
			String formatted = String.format("%.01f",
					Float.valueOf(tracker.temperatureFloat));
			if (tracker.temperatureText != null) {
				tracker.temperatureText.setText(formatted.substring(0, formatted.length() - 2));
			}
			// last two characters: decimal separator and first decimal digit
			String decimal = formatted.substring(formatted.length() - 2,
					formatted.length());
			if (tracker.temperatureDecimalText != null) {
				tracker.temperatureDecimalText.setText(decimal);
			}
			if (tracker.temperatureUnitText != null) {
				tracker.temperatureUnitText.setText(tracker.getResources()
						.getString(R.string.s1_1_home_degree));
			}
			if (tracker.temperatureDecimalText != null) {
				tracker.temperatureDecimalText.setVisibility(View.VISIBLE);
			}
			if (tracker.temperatureUnitText != null) {
				tracker.temperatureUnitText.setVisibility(View.VISIBLE);
			}
		} else {
			// Converted from the full Celsius value and rounded: 23.9 gives 75.02, shown as 75.
			// The unit is appended to the main text, so the separate decimal and unit views
			// are hidden below.
			int fahrenheit = Math.round(tracker.temperatureFloat * 9 / 5 + 32);
			String text = String.valueOf(fahrenheit)
					+ tracker.getResources().getString(R.string.s1_1_home_degree);
			if (tracker.temperatureText != null) {
				tracker.temperatureText.setText(text);
			}
			if (tracker.temperatureDecimalText != null) {
				tracker.temperatureDecimalText.setVisibility(View.GONE);
			}
			if (tracker.temperatureUnitText != null) {
				tracker.temperatureUnitText.setVisibility(View.GONE);
			}
		}
		if (tracker.humidityText != null) {
			tracker.humidityText.setText(String.valueOf(tracker.humidity) + "%");
		}

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; the date is built without zero padding,
		// which the MM/dd/yyyy parse in formatDate still accepts.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String date = tracker.formatDate(String.valueOf(month) + "/"
				+ String.valueOf(day) + "/" + String.valueOf(year));
		if (tracker.dateTimeText != null) {
			tracker.dateTimeText.setText(date);
		}

		// Humidity picks the band (below 40 is l, below 70 is m, otherwise h) and the truncated
		// temperature picks the step, with limits 0, 5, 12, 18, 27 and 35 giving 1 to 7. Humidity
		// 55 with temperature 20 selects plant_m5. Every combination matches exactly one branch.
		if (tracker.plantImage != null) {
			if (tracker.humidity < 40 && tracker.temperature < 0) {
				tracker.plantImage.setImageResource(R.drawable.plant_l1);
			} else if (tracker.humidity < 40 && tracker.temperature < 5) {
				tracker.plantImage.setImageResource(R.drawable.plant_l2);
			} else if (tracker.humidity < 40 && tracker.temperature < 12) {
				tracker.plantImage.setImageResource(R.drawable.plant_l3);
			} else if (tracker.humidity < 40 && tracker.temperature < 18) {
				tracker.plantImage.setImageResource(R.drawable.plant_l4);
			} else if (tracker.humidity < 40 && tracker.temperature < 27) {
				tracker.plantImage.setImageResource(R.drawable.plant_l5);
			} else if (tracker.humidity < 40 && tracker.temperature < 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_l6);
			} else if (tracker.humidity < 40 && tracker.temperature >= 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_l7);
			} else if (tracker.humidity < 70 && tracker.temperature < 0) {
				tracker.plantImage.setImageResource(R.drawable.plant_m1);
			} else if (tracker.humidity < 70 && tracker.temperature < 5) {
				tracker.plantImage.setImageResource(R.drawable.plant_m2);
			} else if (tracker.humidity < 70 && tracker.temperature < 12) {
				tracker.plantImage.setImageResource(R.drawable.plant_m3);
			} else if (tracker.humidity < 70 && tracker.temperature < 18) {
				tracker.plantImage.setImageResource(R.drawable.plant_m4);
			} else if (tracker.humidity < 70 && tracker.temperature < 27) {
				tracker.plantImage.setImageResource(R.drawable.plant_m5);
			} else if (tracker.humidity < 70 && tracker.temperature < 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_m6);
			} else if (tracker.humidity < 70 && tracker.temperature >= 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_m7);
			} else if (tracker.humidity >= 70 && tracker.temperature < 0) {
				tracker.plantImage.setImageResource(R.drawable.plant_h1);
			} else if (tracker.humidity >= 70 && tracker.temperature < 5) {
				tracker.plantImage.setImageResource(R.drawable.plant_h2);
			} else if (tracker.humidity >= 70 && tracker.temperature < 12) {
				tracker.plantImage.setImageResource(R.drawable.plant_h3);
			} else if (tracker.humidity >= 70 && tracker.temperature < 18) {
				tracker.plantImage.setImageResource(R.drawable.plant_h4);
			} else if (tracker.humidity >= 70 && tracker.temperature < 27) {
				tracker.plantImage.setImageResource(R.drawable.plant_h5);
			} else if (tracker.humidity >= 70 && tracker.temperature < 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_h6);
			} else if (tracker.humidity >= 70 && tracker.temperature >= 35) {
				tracker.plantImage.setImageResource(R.drawable.plant_h7);
			}
		}

		// Shows the loading text until an address has been stored under "address_current".
		tracker.address = tracker.prefs.getString("address_current", tracker
				.getResources().getString(R.string.s1_1_home_loading));
		if (tracker.locationText != null) {
			tracker.locationText.setText(tracker.address);
		}
		tracker.updateWarningIcons();
	}

	/**
	 * A warning icon is hidden when the notification manager reports that warning as read and
	 * shown otherwise. The null check on the humidity icon stands for all three, since they are
	 * looked up together in onCreateView.
	 */
	public final void updateWarningIcons() {
		if (humidityWarningIcon != null) {
			if (NotificationMsgManager
					.getInstance(FragmentTracker.this.activity)
					.isHumidityRead()) {
				humidityWarningIcon.setVisibility(View.GONE);
			} else {
				humidityWarningIcon.setVisibility(View.VISIBLE);
			}

			if (NotificationMsgManager.getInstance(FragmentTracker.this.activity)
					.isTemperatureRead()) {
				temperatureWarningIcon.setVisibility(View.GONE);
			} else {
				temperatureWarningIcon.setVisibility(View.VISIBLE);
			}

			if (NotificationMsgManager.getInstance(FragmentTracker.this.activity)
					.isUVIRead()) {
				uvWarningIcon.setVisibility(View.GONE);
			} else {
				uvWarningIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Prefixes the weekday name and a comma to the given date. If parsing fails, the text is
	 * returned as it came in.
	 */
	final String formatDate(String dateText) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		try {
			Date date = format.parse(dateText);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7, matching the seven entries expected in
			// dayNames.
			int day = cal.get(Calendar.DAY_OF_WEEK);
			dateText = dayNames[day - 1] + ", " + dateText;
		} catch (ParseException e) {
			// the date is returned unformatted
		}

		return dateText;
	}

	/**
	 * Stores new readings in both the fields and the preferences under the TAG lock, then asks for
	 * a throttled redraw instead of drawing directly.
	 */
	static void updateSharedPreferences(FragmentTracker tracker, int temperature,
			int humidity, int uv, float temperatureFloat) {
		synchronized (TAG) {
			// Only logged; the readings are stored under fixed keys regardless of which device is
			// current.
			int deviceID = tracker.prefs.getInt("current_device_id", 0);
			Log.d(TAG, "deviceID:" + deviceID);
			String updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					Locale.getDefault()).format(new Date(System.currentTimeMillis()));
			tracker.uv = uv;
			tracker.temperature = temperature;
			tracker.humidity = humidity;
			tracker.temperatureFloat = temperatureFloat;
			Log.v(TAG, "updateSharedPreferences: UV=" + tracker.uv
					+ " ,Temperature=" + tracker.temperature + " ,Celsius="
					+ tracker.celsius + " ,Humidity=" + tracker.humidity
					+ " ,LastUpdateValue=" + updateTime);
			SharedPreferences.Editor editor = tracker.prefs.edit();
			editor.putInt("current_device_humidity", tracker.humidity);
			editor.putInt("current_device_temperature", tracker.temperature);
			editor.putInt("current_device_uv", tracker.uv);
			editor.putString("current_device_update_time", updateTime);
			editor.putFloat("current_device_temperature_float",
					tracker.temperatureFloat);
			// commit writes synchronously, so the values are on disk before the refresh is
			// scheduled; the registered settings listener is also notified of these keys.
			editor.commit();
			tracker.scheduleUpdate();
		}
	}

	/**
	 * Id 0 means no current device, and then nothing is sent. An IllegalAccessError from the
	 * repository lookup is logged, and the sync period is left unchanged.
	 */
	private void updateBleTracking(boolean isTrack) {
		Log.d(TAG, "isTrack:" + isTrack);
		int id = prefs.getInt("current_device_id", 0);
		if (id != 0) {
			try {
				DeviceSettings item;
				item = SensorDataRepository.getDeviceItem(id);
				if (item != null) {
					BLEService.sendSyncPeriod(getActivity(), item.getAddress(), isTrack);
				}
			} catch (IllegalAccessError e) {
				Log.v(TAG, "Can't find device!");
			}

		}
	}

	public final void hideDevicePanel() {
		devicePanelShown = false;
		devicePanelLayout.setVisibility(View.GONE);
	}

	/**
	 * Visibility is switched from the layout's current state, not from the flag, so the two can
	 * only stay in step if the panel is shown and hidden through these methods.
	 */
	public final void toggleDevicePanel() {
		devicePanelShown = !devicePanelShown;
		if (devicePanelLayout.getVisibility() == View.VISIBLE) {
			devicePanelLayout.setVisibility(View.GONE);
		} else {
			devicePanelLayout.setVisibility(View.VISIBLE);
		}
	}

	public final boolean isDevicePanelShown() {
		return devicePanelShown;
	}

	/**
	 * Replaces the panel list with the devices the repository currently reports as connected.
	 */
	public final void refreshDeviceList() {
		List<DeviceSettings> devices = SensorDataRepository
				.getConnectedDevices();
		deviceAdapter.replaceDevices(devices);
	}

	/**
	 * Stores the chosen device first, then posts 4004 with its database id in arg1, so the handler
	 * sees the new current device in preferences.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = deviceAdapter.getItem(position);
		int dbID = ((DeviceSettings) obj).getId();
		Log.d(TAG, "deviceID:" + dbID);
		setCurrentDevice(dbID);
		Message msg = new Message();
		msg.what = 4004;
		msg.arg1 = dbID;
		handler.sendMessage(msg);
	}

	/**
	 * For a non-zero id, the latest sample is copied into preferences. The int values are
	 * truncated, so a UV of 5.8 is stored as 5, while the temperature also keeps its float form.
	 * Id 0 skips storage, but still refreshes the list and tracking.
	 */
	public final void setCurrentDevice(int dbID) {
		Log.d(TAG, "setCurrentDevice(): current id=" + dbID);
		if (dbID != 0) {
			SensorSample sample = SensorDataRepository.getCurrentWeather(dbID);
			float humidity = sample.getHumidity();
			float uv = sample.getUvLevel();
			float temperature = sample.getTemperature();
			long dataTime = sample.getDateTime();
			Log.d(TAG, "getTrackerValue(): temperature=" + temperature + " ,UV="
					+ uv + " ,humidity=" + humidity + " ,time=" + dataTime);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("current_device_id", dbID);
			edit.putInt("current_device_uv", (int) uv);
			edit.putInt("current_device_temperature",
					(int) temperature);
			edit.putInt("current_device_humidity",
					(int) humidity);
			edit.putFloat("current_device_temperature_float",
					temperature);
			edit.commit();
		}

		deviceAdapter.notifyDataSetChanged();
		updateBleTracking(true);
	}

	/**
	 * Allows at most one pending 4002 message: three updates arriving within the same second
	 * produce a single refresh, one second after the first.
	 */
	final void scheduleUpdate() {
		if (handler.hasMessages(4002)) {
			return;
		}
		handler.sendEmptyMessageDelayed(4002, 1000);
	}

	/**
	 * Built once per fragment instance and registered against intentFilter in onResume.
	 */
	private final BroadcastReceiver receiver = new TrackerDataReceiver(this);

	public SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new TrackerPrefsListener(this);

	/**
	 * Shows the firmware dialog only for a stored non-zero device id whose repository entry is
	 * flagged for a firmware update; a lookup IllegalAccessError is logged instead.
	 */
	public final void showFirmwareDialog() {
        int dbID = prefs.getInt("current_device_id", 0);
        if (dbID != 0) {
            try {
                DeviceSettings item = SensorDataRepository.getDeviceItem(dbID);
                if (item.isFirmwareUpdate()&& item.isFirmwareUpdate()) {
                    String address = item.getAddress();
                    FragmentManager fm = activity.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FirmwareDialog fragobj = new FirmwareDialog();
                    fragobj.setListener(this);
                    Bundle arguments = new Bundle();
                    // The dialog receives the device address and the firmware version found in the
                    // bundled assets. onUpdateConfirmed is called back through the listener set above.
                    arguments.putString("com.peldeza.bundle.address", address);
                    arguments.putString("com.peldeza.bundle.version", readFirmwareVersion());
                    fragobj.setArguments(arguments);
                    fragobj.show(ft, null);
                }
            } catch (IllegalAccessError e) {
                Log.v(TAG, "Can't find device!");
            }
        }
	}

	/**
	 * Takes the first root asset whose name starts with "SensorTag". It drops that prefix, two
	 * more characters and the four-character ".bin" suffix, then joins the first three underscore
	 * parts with dots. "SensorTag__1_4_2.bin" gives "1.4.2". It returns an empty string if nothing
	 * matches or listing fails.
	 */
	private String readFirmwareVersion() {
        String result = "";
		try {
			String[] assets = this.appContext.getAssets().list("");
            int length = assets.length;
            for (int i = 0; i < length; i++) {
                String filename = assets[i];
                if (filename.startsWith("SensorTag")) {
                    String name = filename.substring("SensorTag".length() + 2, filename.length()
                            - ".bin".length());
                    String split[] = name.split("_");
                    result = split[0] + "." + split[1] + "." + split[2];
                    break;
                }
            }
		} catch (IOException e) {
			// no version available
		}

		return result;
	}

	/**
	 * Launched from the host activity with request code 9006, so the result goes to that
	 * activity's onActivityResult and not to this fragment.
	 */
	@Override
	public final void onUpdateConfirmed(String address) {
        Log.d(TAG, "onUpdate");
        Intent intent = new Intent();
        intent.setClass(getActivity(), FwUpdateActivity.class);
        intent.putExtra("com.peldeza.bundle.address", address);
        getActivity().startActivityForResult(intent, 9006);
    }

	/**
	 * Reads UV from preferences rather than the field: 0 to 4 selects the low background, 5 to 7
	 * the middle one, and anything above 7 the high one.
	 */
	final void updateUvBackground() {
		if (trackerArea != null) {
			int uv = prefs.getInt("current_device_uv", 0);
			if (uv <= 4) {
				trackerArea.setBackgroundResource(R.drawable.bg_low_uv);
			} else if (uv <= 7) {
				trackerArea.setBackgroundResource(R.drawable.bg_middle_uv);
			}
			if (uv > 7) {
				trackerArea.setBackgroundResource(R.drawable.bg_high_uv);
			}
		}
	}

}
