/*
 * Issues a blocking HTTP GET and returns the whole response body as one string.
 */
package com.peldeza.clouddevice.weatherapp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class WeatherDownloader {
	private static String forecastUrl = "http://api.openweathermap.org/data/2.5/forecast?";
	private static String iconBaseUrl = "http://openweathermap.org/img/w/";

	/** Downloads the given URL; returns null when the request fails. */
	public static String fetch(String query) {
		String data = null;

		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader br = null;

		try {
			con = (HttpURLConnection) (new URL(query)).openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();

			StringBuffer buffer = new StringBuffer();
			is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;

			// Each line gets \r\n appended, so line endings become CRLF whatever the server sent,
			// and the result ends with one.
			while ((line = br.readLine()) != null)
				buffer.append(line + "\r\n");

			is.close();
			con.disconnect();
			data = buffer.toString();
		} catch (Throwable t) {
			// Any failure, including an error status that makes getInputStream throw, leaves data
			// null.
			t.printStackTrace();
		} finally {
			// Each close runs in its own try, so a resource that is already closed or was never
			// opened does not stop the others from closing.
			try {
				is.close();
			} catch (Throwable t) {
			}
			try {
				br.close();
			} catch (Throwable t) {
			}
			try {
				con.disconnect();
			} catch (Throwable t) {
			}
		}

		return data;
	}
}
