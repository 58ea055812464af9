/*
 * Converts the JSON text from the venue explore request into an array of Venue objects.
 * parseVenues walks meta, response, groups, items and venue objects, reading optional fields
 * through small helpers that return null, 0 or false instead of throwing. It returns null when
 * meta is absent, its code is not 200 or no group has items; malformed text or a missing groups,
 * items or categories array surfaces as a JSONException.
 */
package com.peldeza.clouddevice.venue;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VenueParser {
	public static Venue[] parseVenues(final String result) throws JSONException {
        JSONObject jsonObj;
        JSONObject metaObj;
        JSONObject responseObj, locationObj;
        Venue [] venues = null;

        jsonObj = new JSONObject(result);
        metaObj = getJsonObject("meta", jsonObj);
		if (null != metaObj) {
            int code = getInt("code", metaObj);
            // A missing code reads as 0, so it fails this test just like an error status.
            if (200 == code) {
                responseObj = getJsonObject("response", jsonObj);
                if (null != responseObj) {
					JSONArray groups = (JSONArray)responseObj.get("groups");
					if (null != groups) {
						for (int gindex = 0; gindex < groups.length(); ++gindex) {
							JSONObject groupObj = (JSONObject)groups.get(gindex);
							JSONArray items = (JSONArray)groupObj.get("items");
							Log.v("JSONLocationParser", "items length=" + items.length());

							if (items.length() > 0) {
								// The array is sized per group and reallocated for each non-empty
								// group, so with several groups the result holds the last
								// non-empty group's venues; an empty group keeps the previous
								// array.
								venues = new Venue[items.length()];
							}
							for (int iindex = 0; iindex < items.length(); ++iindex) {
								JSONObject itemObj = (JSONObject)items.get(iindex);
								JSONObject venueObj = getJsonObject("venue", itemObj);
								// An item without a venue object leaves a null slot in the array,
								// so callers must skip null entries.
								if (null != venueObj) {
									venues[iindex] = new Venue();
									locationObj = getJsonObject("location", venueObj);
									if (null != locationObj) {
										// distance is read as int and widened into the long field;
										// a missing location leaves coordinates at 0.0.
										venues[iindex].distance = getInt("distance", locationObj);
										venues[iindex].address = getString("address", locationObj);
										venues[iindex].country = getString("country", locationObj);
										venues[iindex].city = getString("city", locationObj);
										venues[iindex].longitude = getDouble("lng", locationObj);
										venues[iindex].latitude = getDouble("lat", locationObj);
									}
									venues[iindex].id = getString("id", venueObj);
									venues[iindex].name = getString("name", venueObj);
									
									JSONArray categories = (JSONArray)venueObj.get("categories");
									for (int cindex = 0; cindex < categories.length(); ++cindex) {
										JSONObject categoryObj = (JSONObject)categories.get(cindex);
										// A category is taken when marked primary or when it is
										// the only one, and if several match the last wins; e.g.
										// [A, B primary] sets B, while [A] alone sets A.
										if (true == getBoolean("primary", categoryObj) || 1 == categories.length()) {
											venues[iindex].categoryName = getString("name", categoryObj);
											venues[iindex].categoryId = getString("id", categoryObj);
											JSONObject iconObj = getJsonObject("icon", categoryObj);
											if (null != iconObj) {
												String suffix, prefix;
												suffix = getString("suffix", iconObj);
												prefix = getString("prefix", iconObj);
												// Puts the icon size 32 between the two parts, e.g.
												// prefix 'p/' and suffix '.png' give 'p/32.png'.
												venues[iindex].iconUrl = prefix + "32" + suffix;
											}
										}
									}
									JSONObject contactObj = getJsonObject("contact", venueObj);
									if (null != contactObj) {
										venues[iindex].formattedPhone = getString("formattedPhone", contactObj);
										venues[iindex].phone = getString("phone", contactObj);
									}
								}
							}
						}
					}
                }
            }
        }
		return venues;
	}

	/**
	 * This and the helpers below swallow JSONException, so a missing key or wrong type yields
	 * null, 0.0, 0 or false, and callers cannot tell a missing field from a real zero or false.
	 */
	private static JSONObject getJsonObject(String _key, JSONObject jObj) {
		JSONObject innerObj = null;
		try {
			innerObj = jObj.getJSONObject(_key);
		} catch (JSONException e) {
		}
		return innerObj;
	}

	private static String getString(String _key, JSONObject jObj) {
		String str = null;
		try {
			str = jObj.getString(_key);
		} catch (JSONException e) {
		}
		return str;
	}

	private static double getDouble(String _key, JSONObject jObj) {
		double dValue = 0.0;
		try {
			dValue = jObj.getDouble(_key);
		} catch (JSONException e) {
		}
		return dValue;
	}

	private static int getInt(String _key, JSONObject jObj) {
		int iValue = 0;
		try {
			iValue = jObj.getInt(_key);
		} catch (JSONException e) {
		}
		return iValue;
	}

	private static boolean getBoolean(String _key, JSONObject jObj) {
		boolean bValue = false;
		try {
			bValue = jObj.getBoolean(_key);
		} catch (JSONException e) {
		}
		return bValue;
	}
}
