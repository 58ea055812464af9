/*
 * Keeps a started service in the foreground while the current device has a temperature, humidity
 * or UV warning enabled. A static reference to the running instance lets updateService refresh the
 * notification in place instead of starting the service again. onCreate registers a settings
 * preference listener and an observer on the device URI. startForegroundNotification posts the
 * ongoing notification and watches the daily log URI. onDestroy unregisters all three.
 * hasActiveDevice is the test used by the boot receiver, onStartCommand and updateService.
 */
package com.peldeza.clouddevice.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.IBinder;
import android.util.Log;

import com.peldeza.clouddevice.MainScreenActivity;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;

public class NotificationService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance
	 * exists.
	 */
	private static NotificationService instance = null;
	
	SharedPreferences settings = null;
	ContentResolver resolver = null;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsChangeListener(this);
	private ContentObserver settingsObserver = new WarningSettingObserver(this);
	
	ContentObserver followMeObserver = new DatabaseChangeObserver(this);
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		settings.registerOnSharedPreferenceChangeListener(preferenceListener);
		
		resolver = getContentResolver();
		resolver.registerContentObserver(SensorContentProvider.DEVICE_URI,
				true,
				settingsObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an enabled warning the service still runs, but it stays in the background with
		// no notification.
		if (hasActiveDevice(NotificationService.this) == true) {
			startForegroundNotification();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		
		settings.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		settings = null;
		
		if (settingsObserver != null) {
			resolver.unregisterContentObserver(settingsObserver);
		}
		if (followMeObserver != null) {
			resolver.unregisterContentObserver(followMeObserver);
		}
		
		resolver = null;
		settingsObserver = null;
		followMeObserver = null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is refused; the service is only driven through startService and stopService.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	public static void startSensorService(Context context) {
		Intent intent = new Intent(context, NotificationService.class);
		context.startService(intent);
	}
	
	/**
	 * When a warning is enabled, a running service refreshes its notification; otherwise the
	 * service is started.
	 */
	public static void updateService(Context context) {
		if (NotificationService.hasActiveDevice(context) == true) {
			if (instance != null) instance.startForegroundNotification();
			else startSensorService(context);
		}
		else {
			// When no warning is enabled, the service is stopped and the manager singleton
			// releases its state.
			Intent intent = new Intent(context, NotificationService.class);
			context.stopService(intent);
			
			NotificationMsgManager.getInstance(context).release();
		}
	}
	
	final void startForegroundNotification() {
		Log.v("NotificationService", "startForegroundService");
		// Both format strings take the app name as their argument.
		CharSequence ticker = String.format(getString(R.string.s7_notification_service_start), getString(R.string.app_name));
		Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
		Intent intent = new Intent(this, MainScreenActivity.class);
		int flag = 0;
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, flag);
        
        CharSequence text = String.format(getString(R.string.s7_notification_service_msg), getString(R.string.app_name));
        String title = getString(R.string.app_name);
		notification.setLatestEventInfo(this, title, text, pending);
		// Calling startForeground again with the same id replaces this notification instead of
		// adding a second one.
		startForeground(9999, notification);
		
		// onDestroy sets resolver to null, so it is fetched again here whenever it is missing.
		if (resolver == null) {
			resolver = getContentResolver();
		}
		// Unregistered first, so repeated calls leave one registration.
		resolver.unregisterContentObserver(followMeObserver);
		resolver.registerContentObserver(SensorContentProvider.DAILY_LOG_URI,
				true,
				followMeObserver);
	}

	/**
	 * Takes the service explicitly. It removes the follow-me observer first, then leaves
	 * foreground state; the true argument also removes the notification.
	 */
	static void stopForegroundNotification(NotificationService service) {
		Log.v("NotificationService", "stopForegroundService");
		if (service.resolver != null) {
			service.resolver.unregisterContentObserver(service.followMeObserver);
		}
		service.stopForeground(true);
	}

	public static boolean hasActiveDevice(Context context) {
		int deviceId = NotificationMsgManager.getInstance(context)
				.getCurrentDeviceId();
		
		DeviceSettings device = null;
		try {
			// A lookup that throws IllegalAccessError is logged and reported as no active device.
			device = SensorDataRepository.getDeviceItem(deviceId);
			return
			device.isTempWarning() ||
			device.isHumWarning()  ||
			device.isUvWarning();
		}
		catch (IllegalAccessError e) {
			Log.v("NotificationService", "Can't find device!");
		}
		return false;
	}

	/**
	 * Both boot hooks return a fixed false.
	 */
	public static boolean shouldStartOnBoot() {
		return false;
	}
	
	public static boolean shouldStopOnBoot() {
		return false;
	}

}
