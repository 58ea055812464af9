/*
 * Hosts the app's main screen and wires its parts together. onCreate loads the unit setting, binds
 * every button to onClick and fills the settings list. It also registers a preference listener, a
 * device content observer and a warning broadcast receiver; onDestroy unregisters all three. Work
 * is queued on messageHandler: 1001 after a new position, and 1005 at start and after
 * trouble-shooting or a firmware update. The package-level methods below read and write the
 * "settings" preferences. At most one of the notification list and the settings list is visible at
 * a time, and changing the page closes both.
 */
package com.peldeza.clouddevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;
import com.peldeza.clouddevice.history.FragmentHistory;
import com.peldeza.clouddevice.notification.NotificationPanel;
import com.peldeza.clouddevice.notification.NotificationMsgManager;
import com.peldeza.clouddevice.sensortag.NoEquipmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main screen: the shared title bar (current tag, notification list, settings list), the user
 * name, a button shown while the current tag is not connected, and a content area that shows the
 * home, UV or history page behind word buttons; two more buttons start the camera and the photo map.
 */
public class MainScreenActivity extends FragmentActivity implements View.OnClickListener {

    static boolean debugLog = false;

    /** The app's temperature unit, saved as "settings_temperature" (true is Celsius). */
    static boolean useCelsius = true;

    /** Both names reach the one MainScreenHandler. */
    final Handler messageHandler = new MainScreenHandler(this, (byte) 0);
    final Handler handler = messageHandler;
    GeocoderTask geocoderTask;
    /**
     * Refreshed from "current_device_id" by getCurrentDevice and initTrackerValues; it is 0 when
     * no tag is stored.
     */
    int currentDeviceId;
    /** The geocoder's try counter, set back to 0 for each new position. */
    int geocoderTryCount;
    int maxRetries = 3;
    /**
     * Kept across updateLocation calls, so a provider's older fix never replaces a newer one
     * already held.
     */
    Location lastLocation;
    /**
     * The "settings" file, shared with the guide pages, which read and write user_name, sextual
     * and skin_type in it.
     */
    SharedPreferences settingsPrefs;
    String countryName;
    String adminAreaName;
    String subAdminAreaName;
    String localityName;
    ListView settingsListView;
    TextView userNameText;
    /**
     * Read from "user_name" in onCreate; it is null when no profile has been saved yet.
     */
    String userName;

    private TextView titleText;
    private ImageButton notificationButton;
    private View notificationPanel;
    private View noConnectionButton;
    /**
     * Address of the current tag, passed to the trouble-shooting screen; it is null when no tag is
     * stored.
     */
    private String currentAddress;
    private NotificationPanel notificationList;
    /** The no-tag screen is offered once per main screen. */
    private boolean noEquipmentChecked;
    /**
     * These three are created with the activity. The same instances registered in onCreate must be
     * passed to the unregister calls in onDestroy.
     */
    private final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
    private final DeviceStateObserver deviceObserver = new DeviceStateObserver(this, messageHandler);
    private final WarningViewReceiver warningReceiver = new WarningViewReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_screen);
        settingsPrefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Needs settingsPrefs, assigned just above.
        loadSettings();

        titleText = (TextView) findViewById(R.id.titlebar_title);
        notificationButton = (ImageButton) findViewById(R.id.titlebar_notification);
        notificationPanel = findViewById(R.id.layout_notification);
        settingsListView = (ListView) findViewById(R.id.settings_list);
        userNameText = (TextView) findViewById(R.id.main_user_name);
        noConnectionButton = findViewById(R.id.btn_no_connection);
        // Every id here must exist in the layout; a missing one makes findViewById return null and
        // setOnClickListener throw.
        int[] buttons = { R.id.titlebar_title, R.id.titlebar_notification, R.id.titlebar_settings,
                R.id.main_user_name, R.id.btn_no_connection, R.id.btn_home, R.id.btn_uv, R.id.btn_history,
                R.id.btn_camera, R.id.btn_weathermap };
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // Rows in MainMenuItemClickListener's order.
        int[] titles = { R.string.s4_settings_pair, R.string.s4_settings_temperature, R.string.s4_settings_reminding,
                R.string.s4_settings_user_guide, R.string.s4_settings_system, R.string.s4_settings_share,
                R.string.s4_settings_privacy, R.string.s4_settings_feedback };
        // Row position equals the index in titles; for example, position 1 is the temperature row.
        SettingsItem[] items = new SettingsItem[titles.length];
        for (int i = 0; i < titles.length; i++) {
            items[i] = new SettingsItem(this, titles[i]);
        }
        settingsListView.setAdapter(new SettingsItemAdapter(this, this, items));
        settingsListView.setOnItemClickListener(new MainMenuItemClickListener(this));

        // Null when no profile was saved; setText then shows an empty name.
        userName = settingsPrefs.getString("user_name", null);
        userNameText.setText(userName);
        notificationList = new NotificationPanel(this);
        updateNotificationIcon();

        settingsPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // true means changes to any URI below DEVICE_URI also notify the observer.
        getContentResolver().registerContentObserver(SensorContentProvider.DEVICE_URI, true, deviceObserver);
        registerReceiver(warningReceiver, new IntentFilter(
                "com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW"));

        // On recreation the fragment manager restores the shown page itself, so only a fresh start
        // adds one.
        if (savedInstanceState == null) {
            showPage(new PagerTrackerFragment());
        }
        // Runs on every create. The address lookup it may queue (1001) is handled before message
        // 1005 below, since both go to the same handler in order.
        updateLocation();
        messageHandler.sendEmptyMessage(1005);
    }

    @Override
    protected void onDestroy() {
        // Each unregister pairs with a register in onCreate; unregisterReceiver throws
        // IllegalArgumentException if warningReceiver was never registered.
        settingsPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        getContentResolver().unregisterContentObserver(deviceObserver);
        unregisterReceiver(warningReceiver);
        notificationList.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9005: trouble-shooting or no-tag screen closed; 9006: firmware update finished.
        if (requestCode == 9005 || requestCode == 9006) {
            // Sends the same 1005 that onCreate sends, whatever resultCode the closed screen
            // returned.
            messageHandler.sendEmptyMessage(1005);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only when both are closed does it leave the activity.
        if (notificationPanel.getVisibility() == View.VISIBLE || settingsListView.getVisibility() == View.VISIBLE) {
            closePanels();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.titlebar_title:
            // When the tracker page is on screen, the title toggles its device panel; otherwise
            // the title brings the home page back.
            FragmentTracker tracker = (FragmentTracker) FragmentTracker.getInstance();
            if (tracker.isResumed()) {
                tracker.toggleDevicePanel();
            } else {
                showPage(new PagerTrackerFragment());
            }
            break;
        case R.id.titlebar_notification:
            // Opening or closing alike ends with everything marked read. When the list was open,
            // closePanels inside togglePanel has already done this once.
            togglePanel(notificationPanel);
            notificationList.refresh();
            // Opening the list marks its items read; the broadcast clears the warning icons.
            NotificationPanel.markAllRead();
            NotificationPanel.cancelAllNotifications();
            sendBroadcast(new Intent("com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW"));
            break;
        case R.id.titlebar_settings:
            togglePanel(settingsListView);
            break;
        case R.id.main_user_name:
            startActivity(new Intent(this, ProfileEditActivity.class));
            break;
        case R.id.btn_no_connection:
            Intent intent = new Intent(this, TroubleShootingActivity.class);
            // currentAddress comes from the last updateNoConnectionButtons call; it is null if no
            // tag was stored at that time.
            intent.putExtra("com.peldeza.bundle.address", currentAddress);
            // 9005 brings the result back to onActivityResult, which sends 1005 again.
            startActivityForResult(intent, 9005);
            break;
        case R.id.btn_home:
            showPage(new PagerTrackerFragment());
            break;
        case R.id.btn_uv:
            showPage(new FragmentUVDetect());
            break;
        case R.id.btn_history:
            showPage(new FragmentHistory());
            break;
        case R.id.btn_camera:
            startActivity(new Intent(this, CameraActivity.class));
            break;
        case R.id.btn_weathermap:
            startActivity(new Intent(this, WeathermapActivity.class));
            break;
        default:
            break;
        }
    }

    private void showPage(Fragment page) {
        closePanels();
        // replace drops the page currently in main_content. commit is asynchronous, so the new
        // page appears after this call returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, page).commit();
    }

    private void togglePanel(View panel) {
        // Visibility is read before closePanels hides everything. For example, an open settings
        // list closes and stays closed, while a closed one closes the other panel and then opens.
        boolean show = panel.getVisibility() != View.VISIBLE;
        closePanels();
        if (show) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closing the notification list marks its items read.
     */
    private void closePanels() {
        // Items are marked read only when the list was actually open, so hiding an already hidden
        // list changes nothing.
        if (notificationPanel.getVisibility() == View.VISIBLE) {
            NotificationPanel.markAllRead();
            NotificationPanel.cancelAllNotifications();
            updateNotificationIcon();
        }
        notificationPanel.setVisibility(View.GONE);
        settingsListView.setVisibility(View.GONE);
    }

    final void updateNotificationIcon() {
        // The unread icon shows while any notification is unread.
        notificationButton.setImageResource(NotificationMsgManager.getInstance(this).isAllRead()
                ? R.drawable.titlebar_notification : R.drawable.titlebar_notification_unread);
    }

    /**
     * The stored current tag, or null when there is none.
     */
    private DeviceSettings getCurrentDevice() {
        // 0 when no tag was ever stored; the value is also kept in currentDeviceId for other
        // callers.
        currentDeviceId = settingsPrefs.getInt("current_device_id", 0);
        try {
            return SensorDataRepository.getDeviceItem(currentDeviceId);
        } catch (IllegalAccessError e) {
            // An IllegalAccessError from the repository is treated like a missing tag, so callers
            // see null.
            return null;
        }
    }

    final void updateTitle() {
        DeviceSettings device = getCurrentDevice();
        // With no tag, the app name is shown instead.
        titleText.setText(device != null ? device.getName() : getString(R.string.app_name));
    }

    /**
     * The trouble-shooting button shows while the current tag is not connected.
     */
    final void updateNoConnectionButtons() {
        DeviceSettings device = getCurrentDevice();
        currentAddress = device != null ? device.getAddress() : null;
        // For example, no stored tag hides the button, a stored but disconnected tag shows it, and
        // a connected one hides it.
        noConnectionButton.setVisibility(device != null && !device.isConnect() ? View.VISIBLE : View.GONE);
    }

    final void showNoEquipmentIfNeeded() {
        // The flag is set before the check, so a second call never starts the screen, even if the
        // first found tags connected.
        if (!noEquipmentChecked) {
            noEquipmentChecked = true;
            if (SensorDataRepository.getConnectedDevices().isEmpty()) {
                // Uses 9005 like trouble-shooting, so closing this screen also sends 1005 again.
                startActivityForResult(new Intent(this, NoEquipmentActivity.class), 9005);
            }
        }
    }

    /**
     * Message 1002: the current tag's latest stored reading becomes the shown one.
     */
    final void initTrackerValues() {
        currentDeviceId = settingsPrefs.getInt("current_device_id", 0);
        // So 1002 does what 1003 does for the stored current tag; with no tag the id is 0.
        saveTrackerValue(currentDeviceId);
    }

    /**
     * Message 1003: writes the tag's latest stored temperature and humidity into the keys that the
     * pages show.
     */
    final void saveTrackerValue(int deviceId) {
        // Temperature is stored both as a truncated int and as the exact float, and humidity as a
        // truncated int; for example, 23.7 becomes 23 and 23.7f. commit() writes before returning.
        SensorSample sample = SensorDataRepository.getCurrentWeather(deviceId);
        settingsPrefs.edit().putInt("current_device_temperature", (int) sample.getTemperature())
                .putFloat("current_device_temperature_float", sample.getTemperature())
                .putInt("current_device_humidity", (int) sample.getHumidity()).commit();
    }

    /**
     * Message 1004: moves a database left in the app's external files folder to the internal
     * database folder, unless there is one already.
     */
    final void moveDbToInternal() {
        // Both paths use the same file name. An existing internal database always wins, and the
        // external copy is then left untouched.
        File external = new File(getExternalFilesDir(null), "CloudDevice.db");
        File internal = getDatabasePath("CloudDevice.db");
        if (external.exists() && !internal.exists()) {
            try {
                // mkdirs covers a first run, when the databases folder may not exist yet.
                internal.getParentFile().mkdirs();
                FileInputStream in = new FileInputStream(external);
                FileOutputStream out = new FileOutputStream(internal);
                // Copies external.length() bytes from offset 0 of the external file into the
                // internal one.
                in.getChannel().transferTo(0, external.length(), out.getChannel());
                in.close();
                out.close();
                // The external copy is deleted only after both streams have closed without an
                // exception.
                external.delete();
            } catch (IOException e) {
                // Failures are only logged; nothing here sends a message or tries again.
                Log.e("MainScreenActivity", "moveDbToInternal(): " + e);
            }
        }
    }

    /**
     * Takes the newest last known position of the enabled providers, stores it and asks for its
     * address (1001).
     */
    private void updateLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // true limits the list to enabled providers.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp. For example, a fix at time 200 replaces one
                // at time 150 but not one at 250.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException; the loop
            // stops, and any fix found so far is still used.
            Log.w("MainScreenActivity", "updateLocation(): " + e);
        }
        if (lastLocation != null) {
            // Doubles are stored as their raw long bits because SharedPreferences has no double
            // type; readers must use Double.longBitsToDouble.
            settingsPrefs.edit()
                    .putLong("location_latitude", Double.doubleToRawLongBits(lastLocation.getLatitude()))
                    .putLong("location_longitude", Double.doubleToRawLongBits(lastLocation.getLongitude()))
                    .commit();
            geocoderTryCount = 0;
            // Sent only after the coordinates are committed, so whatever handles 1001 finds them
            // stored.
            handler.sendEmptyMessage(1001);
        }
    }

    final void loadSettings() {
        // Defaults to Celsius when the key has never been written.
        useCelsius = settingsPrefs.getBoolean("settings_temperature", true);
    }

    final void saveSettings() {
        // commit() writes synchronously and notifies change listeners of "settings_temperature".
        settingsPrefs.edit().putBoolean("settings_temperature", useCelsius).commit();
    }

    /**
     * Saving is what applies the unit: every page listens to "settings_temperature".
     */
    final void applySettings() {
        saveSettings();
    }

    final void startActivityByName(String packageName, String className) {
        Intent intent = new Intent();
        // Uses an explicit component; startActivity throws ActivityNotFoundException if no such
        // activity is installed.
        intent.setComponent(new ComponentName(packageName, className));
        startActivity(intent);
    }

    final void goToSystemSettings() {
        // Opens the system Bluetooth settings screen.
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    final void shareTheApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.s4_share_text));
        // createChooser always shows a picker with the share title, even when only one app could
        // handle the text.
        startActivity(Intent.createChooser(intent, getString(R.string.s4_settings_share)));
    }

    final void submitFeedback() {
        // Builds a mailto: URI from the address in resources; the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.s4_feedback_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // Throws ActivityNotFoundException if no app handles mailto links.
        startActivity(intent);
    }

    final void openPrivacyPolicy() {
        // Opens the policy URL from resources in whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.s4_privacy_policy_url))));
    }
}
