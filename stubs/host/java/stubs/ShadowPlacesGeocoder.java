/*
 * Local stand-in for the platform geocoder (a network service that cannot be had here), as a
 * Robolectric shadow of android.location.Geocoder; used by tests and the start through
 * @Config(shadows = ShadowPlacesGeocoder.class), in place of Robolectric's ShadowGeocoder.
 * getFromLocation answers from stubs/host/places.json: the nearest place within 50 km as one
 * Address (locality, sub-admin area, admin area, country), or an empty list.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

	@Implementation
	protected static boolean isPresent() {
		// Always true here, whereas on a device it is false when no geocoding backend is present.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> addresses = new ArrayList<>();
		try {
			JSONObject place = Places.nearest(latitude, longitude);
			// At most one Address is ever returned, whatever maxResults asks for.
			if (place != null && maxResults > 0) {
				Address address = new Address(Locale.getDefault());
				address.setLatitude(place.getDouble("lat"));
				address.setLongitude(place.getDouble("lng"));
				address.setLocality(place.getString("locality"));
				address.setSubAdminArea(place.getString("subAdminArea"));
				address.setAdminArea(place.getString("adminArea"));
				address.setCountryName(place.getString("country"));
				address.setCountryCode(place.getString("countryCode"));
				addresses.add(address);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return addresses;
	}

	@Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
	protected void getFromLocation(double latitude, double longitude, int maxResults,
			Geocoder.GeocodeListener listener) {
		try {
			listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
		} catch (IOException e) {
			listener.onError(e.toString());
		}
	}
}
