/*
 * Base for the app's Robolectric tests. Before each test it clears the app's static singletons and
 * starts local weather and places servers unless system properties point elsewhere. It then builds
 * an AppHost, fixes a GPS position and Bluetooth LE support, and puts a tag in range. After each
 * test it removes the tags and destroys the host's services. Subclasses use pairTag and
 * startToMainScreen to reach a paired, running app.
 */
package com.peldeza.clouddevice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import com.peldeza.clouddevice.weatherapp.FragmentForecast;
import java.lang.reflect.Field;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.notification.NotificationMsgManager;
import com.peldeza.clouddevice.database.SensorDatabaseHelper;
import com.peldeza.clouddevice.findme.FindMeIntentService;
import com.peldeza.clouddevice.sensortag.BLEService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import stubs.AppHost;
import stubs.PlacesServer;
import stubs.ShadowPlacesGeocoder;
import stubs.ShadowTagGatt;
import stubs.ShadowTagManager;
import stubs.StandInTag;
import stubs.WeatherServer;

/** What every job's test starts from: the app under AppHost, the stand-ins, a position in Taipei, a tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlacesGeocoder.class, ShadowTagGatt.class, ShadowTagManager.class})
public abstract class AppTest {
	protected AppHost host;
	protected SharedPreferences settings;
	/** A tag in range, not yet paired: 24.5 deg C, 40 %, UV 3, battery 80 %. */
	protected StandInTag tag;

	@Before
	public void startStandIns() throws Exception {
		// Each test is a new run of the app: its static state starts as in a new process.
		for (Class<?> c : new Class<?>[] {FragmentTracker.class, FragmentForecast.class, SensorDatabaseHelper.class, FindMeIntentService.class, BLEService.class}) {
			// Each class's static instance field is set to null by reflection, so the first use
			// inside the test builds a new one.
			reset(c, "instance", null);
		}
		reset(NotificationMsgManager.class, "sInstance", null);
		// Puts the BLE service's disabled flag back to false, so that one test turning it on does
		// not carry over to the next.
		reset(BLEService.class, "disabled", false);
		// A set proxy host or venue server property skips the local server, so the tests talk to
		// whatever those properties name.
		if (System.getProperty("http.proxyHost") == null) WeatherServer.start();
		if (System.getProperty("venue.server") == null) PlacesServer.start();
		host = new AppHost();
		settings = host.app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		here.setTime(System.currentTimeMillis());
		// After this, the location manager reports the simulated fix as its GPS position.
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		tag = new StandInTag("B0:B4:48:00:00:01", "CloudTag", host.app);
		tag.setReadings(24.5, 40, 3);
		tag.setBattery(80);
		tag.setVersion("1.0.12 A 2015");
		tag.inRange();
	}

	// Works only on static fields, because null is passed as the target object.
	private static void reset(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public void endTheRun() {
		// The tags go first, while the app's services still run: the link losses then reach live
		// services, and no radio callback runs into a service being destroyed.
		StandInTag.removeAll();
		for (ServiceController<?> service : host.services.values()) service.destroy();
	}

	/** The tag as the guide's pairing page leaves it: saved, and the current device once connected. */
	protected void pairTag() {
		SensorDataRepository.saveDevice("B0:B4:48:00:00:01", "CloudTag");
	}

	/** A later run (the guide done, the tag paired): launcher -> splash -> main screen, tag connected. */
	protected MainScreenActivity startToMainScreen() {
		// Clearing the first-run flag makes the launch skip the guide; commit writes
		// synchronously, so the flag is set before launch.
		settings.edit().putBoolean("first_time_init", false).commit();
		pairTag();
		host.launch();
		// Lets the host run for 4000 ms before taking the top activity; the cast fails if anything
		// but the main screen is on top.
		host.run(4000);
		return (MainScreenActivity) host.top();
	}
}
