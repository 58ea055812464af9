/*
 * Local stand-in data for outside services that cannot be had here: reads the places file
 * stubs/host/places.json (relative to the project root) for the weather server, places server
 * and geocoder stand-ins in this package. Used by tests and the start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Places {
	/** A place or venue farther than this from the asked position is not known. */
	static final double MAX_METRES = 50000;

	static JSONArray all() throws IOException, JSONException {
		String text = new String(Files.readAllBytes(Paths.get("stubs/host/places.json")), StandardCharsets.UTF_8);
		return new JSONObject(text).getJSONArray("places");
	}

	/** The place nearest the position, or null when none is within MAX_METRES. */
	static JSONObject nearest(double lat, double lng) throws IOException, JSONException {
		JSONArray places = all();
		JSONObject best = null;
		double bestMetres = MAX_METRES;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			double m = metres(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
			if (m <= bestMetres) {
				best = p;
				bestMetres = m;
			}
		}
		return best;
	}

	/** Great-circle (haversine) distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Uses a sphere of radius 6371 km, so distances can differ slightly from
		// Location.distanceBetween, which uses the WGS84 ellipsoid.
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** Sends a JSON body with the status, or only the status when body is null. */
	static void reply(HttpExchange ex, int status, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}
}
