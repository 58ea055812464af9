/*
 * Robolectric tests of the home screen's forecast page and of the position's address. Each test
 * drives MainScreenActivity through the inherited host, whose run calls let the app's threads and
 * the main looper progress in real time. Forecast requests follow the JVM-wide http.proxyPort
 * property, so a test points it at a dead port or at its own server and restores it in a finally
 * block; otherwise later tests would lose the normal server. assertDays reads the three forecast
 * rows, and the other tests check the error texts, the hourly parser and the geocoder retries.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.peldeza.clouddevice.weatherapp.FragmentForecast;
import com.peldeza.clouddevice.weatherapp.WeatherParser;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import org.junit.Test;

/** The forecast page (page 1 of the home pager) and the position's address. */
public class WeatherTest extends AppTest {

	@Test
	public void forecastShowsTheServersThreeDaysInTheChosenUnit() {
		// A pager may mark the page visible before its view exists.
		FragmentForecast.getInstance().setUserVisibleHint(true);
		MainScreenActivity main = startToMainScreen();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// Three seconds of real time give the fetch thread time to answer and the main looper time
		// to fill the list.
		host.run(3000);
		// stubs/host/places.json, Taipei: lows 23, 22, 24 and highs 29, 26, 31 (degrees C).
		assertDays(main, new String[] {"23°C", "22°C", "24°C"}, new String[] {"29°C", "26°C", "31°C"});

		// The settings list's unit row: tap °F; then refresh the forecast.
		main.findViewById(R.id.titlebar_settings).performClick();
		// The settings list needs a looper pass before its rows exist; row 1 is the
		// temperature-unit row.
		host.run(300);
		ListView list = (ListView) main.findViewById(R.id.settings_list);
		list.getChildAt(1).findViewById(R.id.temperature_fahrenheit).performClick();
		main.findViewById(R.id.titlebar_settings).performClick();
		// The setting reads true when absent, so false proves that the °F tap was stored.
		assertFalse(settings.getBoolean("settings_temperature", true));
		main.findViewById(R.id.btn_weather_sync).performClick();
		host.run(4000);
		// Each value is the Celsius one times 9/5 plus 32, rounded to nearest: 22 gives 71.6, so
		// 72, and 26 gives 78.8, so 79.
		assertDays(main, new String[] {"73°F", "72°F", "75°F"}, new String[] {"84°F", "79°F", "88°F"});
	}

	@Test
	public void forecastTellsWhenTheServerCannotBeReached() {
		String port = System.getProperty("http.proxyPort");
		// Nothing listens on port 1, so the connection is refused and the app must show its
		// connection error, not a data error.
		System.setProperty("http.proxyPort", "1");
		try {
			MainScreenActivity main = startToMainScreen();
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
			host.run(2000);
			assertEquals(main.getString(R.string.err_forecast_connection), ((TextView) main.findViewById(R.id.errText)).getText().toString());
			// The error sits in the cloud part, which stays visible while the forecast list is
			// hidden.
			assertEquals(View.VISIBLE, main.findViewById(R.id.weather_cloudpart).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void anUnreadableForecastShowsTheDataErrorAndIsNotReused() throws Exception {
		MainScreenActivity main = startToMainScreen();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		host.run(3000);
		assertDays(main, new String[] {"23°C", "22°C", "24°C"}, new String[] {"29°C", "26°C", "31°C"});

		// A server whose every answer holds no forecast; then a refresh.
		HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path gets a 200 with a parseable but empty JSON object, so the failure is in the
		// data, not in the connection.
		unreadable.createContext("/", ex -> {
			// The length 2 is the byte count of "{}".
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		unreadable.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", Integer.toString(unreadable.getAddress().getPort()));
		try {
			main.findViewById(R.id.btn_weather_sync).performClick();
			host.run(4000);
		} finally {
			// Restored before the asserts, so a failing assert cannot leave the proxy pointed at
			// the stopped server.
			System.setProperty("http.proxyPort", port);
			unreadable.stop(0);
		}
		assertEquals(main.getString(R.string.err_forecast_weatherdata), ((TextView) main.findViewById(R.id.errText)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());

		// The home page again, within the hour: the forecast is asked anew.
		main.findViewById(R.id.btn_home).performClick();
		host.run(500);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		host.run(4000);
		// The normal forecast returning proves that the empty answer was not kept as a cached
		// forecast.
		assertDays(main, new String[] {"23°C", "22°C", "24°C"}, new String[] {"29°C", "26°C", "31°C"});
	}

	@Test
	public void todaysHoursAreKeptWhateverDigitsTheLocaleWrites() throws Exception {
		LocalDate today = LocalDate.now();
		// Built from today's date at hour 23, the last hour of the day, so the entry falls on
		// today whenever the test runs.
		String hour = "{\"FCTTIME\": {\"year\": " + today.getYear() + ", \"mon\": " + today.getMonthValue() + ", \"mday\": "
				+ today.getDayOfMonth() + ", \"hour\": 23, \"min\": 0}, \"temp\": {\"metric\": 26}, \"icon\": \"clear\", \"condition\": \"Clear\"}";
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, hence the restore in finally; under Arabic, number
		// formatting can use non-ASCII digits.
		Locale.setDefault(new Locale("ar"));
		try {
			// One entry in, one kept: the date comparison must not depend on the digits the locale
			// writes.
			assertEquals(1, WeatherParser.parseHourlyForecast("{\"hourly_forecast\": [" + hour + "]}", 25.033, 121.5654, "Taipei", "Taiwan").length);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void addressLookupGivesUpAfterMaxRetries() {
		// Far from every place of stubs/host/places.json: the geocoder finds no address.
		Location sea = new Location(LocationManager.GPS_PROVIDER);
		sea.setLatitude(0);
		sea.setLongitude(-160);
		sea.setTime(System.currentTimeMillis() + 1000);
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sea);
		MainScreenActivity main = startToMainScreen();
		host.run(1000);
		// The first try plus maxRetries retries; with 3 retries the geocoder is asked 4 times.
		assertEquals(main.maxRetries + 1, main.geocoderTryCount);
		assertNull(settings.getString("address_current", null));
		// With no address found, the location label keeps its loading text.
		assertEquals(main.getString(R.string.s1_1_home_loading), ((TextView) main.findViewById(R.id.location)).getText().toString());
	}

	/** The three cells of the forecast list: date (today on), place, low and high. */
	private static void assertDays(MainScreenActivity main, String[] lows, String[] highs) {
		ViewGroup days = (ViewGroup) main.findViewById(R.id.list);
		assertEquals(View.VISIBLE, days.getVisibility());
		assertEquals(3, days.getChildCount());
		for (int i = 0; i < 3; i++) {
			View day = days.getChildAt(i);
			// Row i shows today plus i days, so row 2 is the day after tomorrow, in yyyy/MM/dd.
			assertEquals(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(day, R.id.dateText));
			// City and country are joined by a comma with no space.
			assertEquals("Taipei,Taiwan", text(day, R.id.cityText));
			assertEquals(lows[i], text(day, R.id.temp_min));
			assertEquals(highs[i], text(day, R.id.temp_max));
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
