/*
 * The start (README: mvn -q test -Dtest=Start). Robolectric is the Android host here: this starts the
 * stand-ins (a sensor tag in range, weather and places servers, geocoder, a position), then the app from its launcher activity through AppHost, lets it run, and prints each
 * screen that opens with its visible text. What the user would do on a screen is not its business.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlacesGeocoder.class, ShadowTagGatt.class, ShadowTagManager.class})
public class Start {

	@Test
	public void start() throws Exception {
		WeatherServer.start();
		PlacesServer.start();
		AppHost host = new AppHost();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		StandInTag tag = new StandInTag("B0:B4:48:00:00:01", "CloudTag", host.app);
		tag.setReadings(24.5, 40, 3);
		tag.setBattery(80);
		tag.setVersion("1.0.12 A 2015");
		tag.inRange();
		host.onScreen = Start::print;
		host.launch();
		host.run(Long.getLong("start.millis", 8000));
		StandInTag.removeAll();
	}

	static void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		visibleText(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + text);
	}

	static void visibleText(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleText(((ViewGroup) v).getChildAt(i), out);
	}
}
