/*
 * Performs a blocking HTTP GET against a venue explore endpoint and returns the response body as
 * one string, which VenueParser turns into Venue objects. fetchVenueData builds the URL, runs the
 * request with 30-second timeouts and passes the body stream to readStream. Network and protocol
 * failures are printed and give null instead of an exception, so callers must handle a null
 * result.
 */
package com.peldeza.clouddevice.venue;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class VenueHttpClient {
	/**
	 * The host can be replaced through the venue.server system property; the path ends in '?' so
	 * the credential query pairs follow directly.
	 */
	private static String baseUrl = System.getProperty("venue.server", "https://api.foursquare.com") + "/v2/venues/explore?";
	private static String clientId = "client_id=YOUR_CLIENT_ID";
	private static String clientSecret = "&client_secret=YOUR_CLIENT_SECRET";

    public static String fetchVenueData(String parameter) {
    	Log.v("LocationHttpClient", "getVenueData(): parameter=" + parameter);
    	
        String result = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        // The connection timeout limits setting up the connection; the socket timeout limits each
        // wait for data, not the whole download.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000 /* milliseconds */);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000 /* milliseconds */);
        // parameter is appended as is after the client_secret pair, so extra query pairs must
        // start with '&', e.g. '&ll=1.0,2.0' gives
        // ...explore?client_id=...&client_secret=...&ll=1.0,2.0.
        HttpGet httpGet = new HttpGet(baseUrl + clientId + clientSecret + parameter);

        InputStream inStream;
        try {
            // execute does not throw on an HTTP error status, so an error body is returned too;
            // VenueParser detects that through the meta code.
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            inStream = entity.getContent();

            StringBuilder sb = readStream(inStream);

            result = sb.toString();
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
  		
        return result;
    }

    /**
     * readLine strips line breaks, so lines are joined with nothing between them; a read error
     * keeps what was read so far. The reader, and with it the response stream, is closed either way.
     */
    private static StringBuilder readStream(InputStream inStream) {
    	StringBuilder sb = new StringBuilder();
        // InputStreamReader without a charset argument decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        String line;
        try {
            while((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                br.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

		return sb;
	}
}
