/*
 * Mutable holder of a place's coordinates and its city and country names. The coordinates can only
 * be written through this class, while city and country also have getters.
 */
package com.peldeza.clouddevice.weatherapp.model;

/**
 * The place a forecast is for: the asked coordinates and the names passed to the parser.
 */
public class Location {
	private float latitude;
	private float longitude;
	private String city;
	private String country;

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
