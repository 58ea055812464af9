/*
 * Local stand-in for the Foursquare venues/explore server (api.foursquare.com), which cannot be
 * had here; used by tests and the start. It answers /v2/venues/explore from the venues in
 * stubs/host/places.json: distance in metres from "ll", sorted by distance, within 50 km,
 * filtered by "query" (in the name or category, any case), at most "limit", in the explore
 * shape. The app reaches it through the system property "venue.server".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesServer {
	/** Starts the server on a free loopback port and sets "venue.server" to its base URL. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", PlacesServer::handle);
		server.start();
		System.setProperty("venue.server", "http://" + server.getAddress().getAddress().getHostAddress()
				+ ":" + server.getAddress().getPort());
		return server;
	}

	/** Stops the server and clears "venue.server". */
	public static void stop(HttpServer server) {
		System.clearProperty("venue.server");
		server.stop(0);
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/v2/venues/explore")) {
			Places.reply(ex, 404, null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		// Only ll, limit and query are read; the client credentials and version that the real
		// service requires are ignored here.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		try {
			String[] ll = params.get("ll").split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			int limit = Integer.parseInt(params.getOrDefault("limit", "30"));
			String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);

			List<JSONObject> items = new ArrayList<>();
			JSONArray places = Places.all();
			for (int p = 0; p < places.length(); p++) {
				JSONObject place = places.getJSONObject(p);
				JSONArray venues = place.getJSONArray("venues");
				for (int v = 0; v < venues.length(); v++) {
					JSONObject venue = venues.getJSONObject(v);
					long metres = Math.round(Places.metres(lat, lng, venue.getDouble("lat"), venue.getDouble("lng")));
					String name = venue.getString("name"), category = venue.getString("category");
					// The query is matched only as a plain substring of the name or category, with
					// an empty query matching every venue.
					if (metres <= Places.MAX_METRES && (name.toLowerCase(Locale.ROOT).contains(query)
							|| category.toLowerCase(Locale.ROOT).contains(query)))
						items.add(item(place, venue, "p" + p + "v" + v, metres));
				}
			}
			items.sort(Comparator.comparingLong(i -> i.optJSONObject("venue").optJSONObject("location").optLong("distance")));
			JSONObject group = new JSONObject().put("type", "Recommended Places").put("name", "recommended")
					.put("items", new JSONArray(items.subList(0, Math.min(limit, items.size()))));
			Places.reply(ex, 200, new JSONObject().put("meta", new JSONObject().put("code", 200))
					.put("response", new JSONObject().put("groups", new JSONArray().put(group))).toString());
		} catch (RuntimeException | JSONException e) {
			// A missing or malformed ll, or a non-numeric limit, ends here as a bare 400 with no
			// error details.
			Places.reply(ex, 400, "{\"meta\":{\"code\":400}}");
		}
	}

	private static JSONObject item(JSONObject place, JSONObject venue, String id, long metres) throws JSONException {
		JSONObject location = new JSONObject().put("distance", metres).put("lat", venue.getDouble("lat"))
				.put("lng", venue.getDouble("lng")).put("city", place.getString("locality"))
				.put("country", place.getString("country"));
		if (venue.has("address"))
			location.put("address", venue.getString("address"));
		JSONObject icon = new JSONObject().put("suffix", ".png")
				.put("prefix", "https://ss1.4sqi.net/img/categories_v2/" + venue.getString("icon") + "_");
		JSONObject category = new JSONObject().put("id", venue.getString("icon"))
				.put("name", venue.getString("category")).put("primary", true).put("icon", icon);
		JSONObject contact = new JSONObject();
		if (venue.has("phone"))
			contact.put("formattedPhone", venue.getString("phone"))
					.put("phone", venue.getString("phone").replaceAll("[^0-9]", ""));
		return new JSONObject().put("venue", new JSONObject().put("id", id).put("name", venue.getString("name"))
				.put("location", location).put("categories", new JSONArray().put(category)).put("contact", contact));
	}
}
