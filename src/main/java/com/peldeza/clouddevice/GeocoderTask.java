/*
 * Reverse-geocodes the activity's last known location on a background thread and stores the
 * address in the activity's fields and settings preferences. lookupAddress increments
 * geocoderTryCount and asks Geocoder for one result. It then writes the country, admin, sub-admin
 * and locality names and a chosen current-address label, clears the foursquare entry, stamps the
 * time and commits. onPostExecute sends message 1001 to the activity's handler to request another
 * attempt when the lookup failed.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class GeocoderTask extends AsyncTask {

	final MainScreenActivity activity;

	@Override
	protected final Object doInBackground(Object[] paramVarArgs) {
		return lookupAddress();
	}

	@Override
	protected final void onPostExecute(Object isSuccess) {
		super.onPostExecute(isSuccess);

		// Message 1001 is sent only while the try counter geocoderTryCount has not passed
		// maxRetries. lookupAddress increments the counter before each lookup.
		if ((!((Boolean) isSuccess).booleanValue())
				&& (this.activity.geocoderTryCount <= this.activity.maxRetries))
			this.activity.handler.sendEmptyMessage(1001);
	}

	private GeocoderTask(MainScreenActivity mainScreenActivity) {
		this.activity = mainScreenActivity;
	}

	/**
	 * The byte argument is ignored; it only makes this package-visible constructor distinct from
	 * the private one.
	 */
	GeocoderTask(MainScreenActivity mainScreenActivity, byte flag) {
		this(mainScreenActivity);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (MainScreenActivity.debugLog) {
			Log.d("MainScreenActivity", "getGeocoderThread(): "
					+ "mGeocoderTryCounts=" + this.activity.geocoderTryCount);
		}
	}

	private Boolean lookupAddress() {
		// A null location throws inside the try below and is reported as a failed lookup.
		Location location = this.activity.lastLocation;
		// Counted before the lookup, so failed attempts also count toward maxRetries.
		this.activity.geocoderTryCount += 1;
		boolean success = false;
		try {
			Address myAddress = null;

			List<Address> addresses = new Geocoder(this.activity,
					Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			// Only null is checked here; an empty list makes get(0) throw, and the catch turns
			// that into a failure.
			if (addresses != null) {
				myAddress = addresses.get(0);
				if (MainScreenActivity.debugLog) {
					Log.d("MainScreenActivity", "getGeocoderThread(): "
							+ "myAddress=" + myAddress.toString());
				}
				if (myAddress != null) {

					SharedPreferences.Editor editor = this.activity.settingsPrefs
							.edit();

					this.activity.countryName = myAddress.getCountryName();
					this.activity.adminAreaName = myAddress.getAdminArea();
					this.activity.subAdminAreaName = myAddress
							.getSubAdminArea();
					this.activity.localityName = myAddress.getLocality();
					editor.putString("address_country",
							this.activity.countryName);
					editor.putString("address_admin",
							this.activity.adminAreaName);
					editor.putString("address_subadmin",
							this.activity.subAdminAreaName);
					editor.putString("address_locality",
							this.activity.localityName);
					// The label falls back from locality to admin area to country, each used only
					// if non-null and non-empty. For example, an empty locality and an admin area
					// of Bavaria store Bavaria.
					if ((this.activity.localityName != null)
							&& (this.activity.localityName.length() > 0)) {
						editor.putString("address_current",
								this.activity.localityName);
					} else {
						if ((this.activity.adminAreaName != null)
								&& (this.activity.adminAreaName.length() > 0)) {
							editor.putString("address_current",
									this.activity.adminAreaName);
						} else {
							editor.putString("address_current",
									this.activity.countryName);
						}
					}
					// In SharedPreferences, putting a null string removes the key.
					editor.putString("address_foursquare", null);
					// Milliseconds since the epoch, recorded only on a successful lookup.
					editor.putLong("location_timecode", Calendar.getInstance()
							.getTimeInMillis());

					editor.commit();
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (MainScreenActivity.debugLog) {
				Log.d("MainScreenActivity", "getGeocoderThread(): "
						+ "get error=" + e.toString());
			}
		}
		return success;
	}
}
