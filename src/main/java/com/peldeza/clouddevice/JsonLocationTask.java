package com.peldeza.clouddevice;

import android.os.AsyncTask;
import android.util.Log;

import com.peldeza.clouddevice.venue.Venue;
import com.peldeza.clouddevice.venue.VenueHttpClient;
import com.peldeza.clouddevice.venue.VenueParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Searches for venues near the current location. It returns true only when at least one venue was
 * parsed.
 */
final class JsonLocationTask extends AsyncTask {
    final LocationSelectActivity activity;
    /** Venues parsed in the background; onPostExecute hands them to the activity. */
    private Venue found[];

    protected final Object doInBackground(Object params[])
    {
        return searchLocations((String[])params);
    }

    /**
     * Runs on the UI thread, and not at all for a cancelled task. The popup is always cancelled,
     * but venues is replaced and 1001 is sent only on success.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        super.onPostExecute(result);
        LocationSelectActivity.dismissProgress(activity);
        if(result.booleanValue()){
        	activity.venues = found;
        	activity.handler.sendEmptyMessage(1001);
        }
    }

    private JsonLocationTask(LocationSelectActivity locationselectactivity)
    {
        activity = locationselectactivity;
    }

    /**
     * Clears the existing entries in place, and drops a refresh still pending for them. The array
     * itself is replaced only when a search succeeds.
     */
    protected final void onPreExecute()
    {
        super.onPreExecute();
        activity.handler.removeMessages(1001);
        if(activity.venues != null)
            for(int i = 0; i < activity.venues.length; i++)
                activity.venues[i] = null;

    }

    private Boolean searchLocations(String queries[])
    {
        // Only the first query is used. A null or empty query leaves out the query parameter.
        String query = queries[0];
        if(LocationSelectActivity.DEBUG_LOG)
            Log.v("LocationSelectActivity", (new StringBuilder("JSONLocationTask(): lat=")).append(activity.latitude).append(" ,lng=").append(activity.longitude).append(" ,queryStr=").append(queries[0]).toString());
        activity.loadLatestLocation();
        Double lat = activity.latitude;
        Double lng = activity.longitude;
        // Poll every 500 ms until a location fix is available or the task is cancelled
        do
        {
            // Latitude 0.0 counts as no fix. Only a non-zero latitude or cancellation ends the
            // wait, and there is no time limit.
            if(lat.doubleValue() != 0.0D || isCancelled())
                break;
            try
            {
                if(LocationSelectActivity.DEBUG_LOG)
                    Log.v("LocationSelectActivity", "Waiting location...");
                // An interrupt only cuts this sleep short. The loop then checks again.
                Thread.sleep(500L);
            }
            catch(InterruptedException interruptedexception) {
                
            }
            activity.loadLatestLocation();
            lat = activity.latitude;
            lng = activity.longitude;
            if(LocationSelectActivity.DEBUG_LOG)
                Log.v("LocationSelectActivity", (new StringBuilder("JSONLocationTask(): lat=")).append(activity.latitude).append(" ,lng=").append(activity.longitude).toString());
        } while(true);
        String parameters;
        try
        {
            // Example: lat 25.03 and lng 121.56 give "25.03,121.56", which is encoded as
            // 25.03%2C121.56.
            String latLng = (new StringBuilder(String.valueOf(String.valueOf(lat)))).append(",").append(String.valueOf(lng)).toString();
            // Each parameter is prefixed with '&'. It asks for results sorted by distance, at most
            // 20.
            parameters = (new StringBuilder("&ll=")).append(URLEncoder.encode(latLng, "UTF-8")).append("&v=").append(URLEncoder.encode(LocationSelectActivity.getDateString(), "UTF-8")).append("&sortByDistance=").append(URLEncoder.encode("1", "UTF-8")).append("&limit=").append(URLEncoder.encode("20", "UTF-8")).toString();
            if(query != null && query.length() > 0)
                parameters = (new StringBuilder(String.valueOf(parameters))).append("&query=").append(URLEncoder.encode(query, "UTF-8")).toString();
            if(LocationSelectActivity.DEBUG_LOG)
                Log.v("LocationSelectActivity", (new StringBuilder("JSONLocationTask(): parameters:")).append(parameters).toString());
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            // UTF-8 is always supported, so this branch should not run. If it does, the result is
            // false.
            unsupportedencodingexception.printStackTrace();
            return Boolean.valueOf(false);
        }
        String response = VenueHttpClient.fetchVenueData(parameters);
        Boolean result;
        // A null response gives false and leaves venues as cleared in onPreExecute.
        if(null == response)
            result = Boolean.valueOf(false);
		else {
			try {
				// The activity's venues is left to onPostExecute on the UI thread. A null or empty
				// result gives false.
				found = VenueParser.parseVenues(response);
				if (found != null && found.length != 0)
					result = Boolean.valueOf(true);
				else
					result = Boolean.valueOf(false);
			} catch (JSONException jsonexception) {
				// Parse errors are logged only in debug builds and give false.
				if (LocationSelectActivity.DEBUG_LOG)
					Log.d("LocationSelectActivity","JSONLocationTask(): get error: ", jsonexception);
				result = Boolean.valueOf(false);
			}
		}
        return result;
    }

    /**
     * The byte parameter is ignored. It only exposes the private constructor inside the package.
     */
    JsonLocationTask(LocationSelectActivity locationselectactivity, byte dummy)
    {
        this(locationselectactivity);
    }
}
