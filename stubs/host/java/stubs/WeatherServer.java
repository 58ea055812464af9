/*
 * Local stand-in for the Weather Underground server (api.wunderground.com), which cannot be had
 * here; used by tests and the start. It answers the app's forecast10day, history_<yyyyMMdd> and
 * hourly requests from stubs/host/places.json for the place nearest the asked position (day i
 * of the file is today + i; history and hourly give the file's hours of the asked day / today).
 * An unknown path or a place farther than 50 km gets HTTP 404. The app reaches it through the
 * JVM's standard HTTP proxy settings, so it also takes proxy-form requests (absolute URL).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherServer {
	// "/+" also takes the "//history_" form.
	private static final Pattern PATH = Pattern.compile(
			"/api/[^/]+/+(forecast10day|history_(\\d{8})|hourly)/lang:[^/]*/q/([^/,]+),([^/,]+)\\.json");

	/**
	 * Starts the server on a free loopback port and points plain-HTTP traffic to other hosts at
	 * it (http.proxyHost/http.proxyPort; loopback stays direct through http.nonProxyHosts).
	 */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", WeatherServer::handle);
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return server;
	}

	/** Stops the server and clears the proxy settings that start() made. */
	public static void stop(HttpServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
		server.stop(0);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Matcher m = PATH.matcher(ex.getRequestURI().getPath());
		try {
			JSONObject place = m.matches()
					? Places.nearest(Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))) : null;
			if (place == null) {
				Places.reply(ex, 404, null);
			} else if (m.group(1).equals("forecast10day")) {
				Places.reply(ex, 200, forecast(place).toString());
			} else if (m.group(2) != null) {
				LocalDate day = LocalDate.parse(m.group(2), DateTimeFormatter.BASIC_ISO_DATE);
				Places.reply(ex, 200, new JSONObject().put("history",
						new JSONObject().put("observations", hours(place, day, true))).toString());
			} else {
				Places.reply(ex, 200, new JSONObject().put("hourly_forecast",
						hours(place, LocalDate.now(), false)).toString());
			}
		} catch (RuntimeException | JSONException e) {
			Places.reply(ex, 500, null);
		}
	}

	private static JSONObject forecast(JSONObject place) throws JSONException {
		JSONArray days = place.getJSONArray("days");
		JSONArray out = new JSONArray();
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = new JSONObject(days.getJSONObject(i).toString());
			LocalDate date = LocalDate.now().plusDays(i);
			day.put("date", new JSONObject().put("year", date.getYear())
					.put("month", date.getMonthValue()).put("day", date.getDayOfMonth()));
			day.put("high", new JSONObject().put("celsius", day.getInt("high")));
			day.put("low", new JSONObject().put("celsius", day.getInt("low")));
			out.put(day);
		}
		return new JSONObject().put("forecast",
				new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", out)));
	}

	/** The file's hours on the given day, with the conditions of the place's first day. */
	private static JSONArray hours(JSONObject place, LocalDate date, boolean history) throws JSONException {
		JSONObject today = place.getJSONArray("days").getJSONObject(0);
		JSONArray hourly = place.getJSONArray("hourly");
		JSONArray out = new JSONArray();
		for (int i = 0; i < hourly.length(); i++) {
			JSONObject h = hourly.getJSONObject(i);
			JSONObject time = new JSONObject().put("year", date.getYear()).put("mon", date.getMonthValue())
					.put("mday", date.getDayOfMonth()).put("hour", h.getInt("hour")).put("min", 0);
			JSONObject entry = new JSONObject().put("icon", today.getString("icon"));
			if (history) {
				entry.put("date", time).put("tempm", h.getDouble("temp")).put("conds", today.getString("conditions"));
			} else {
				entry.put("FCTTIME", time).put("temp", new JSONObject().put("metric", h.getDouble("temp")))
						.put("condition", today.getString("conditions"));
			}
			out.put(entry);
		}
		return out;
	}
}
