/*
 * Holds one map marker's data: position, title, date, description, bitmap and tag, all set once in
 * the constructor. Only position, title and tag have getters, while image is public and can be
 * read or replaced directly.
 */
package com.peldeza.clouddevice;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public final class MapItem {
	private LatLng position;
	private String title;
	private Date date;
	private String description;
	public Bitmap image;
	private String tag;

	public MapItem(LatLng position, String title, Date date,
			String description, Bitmap image, String tag) {
		this.position = position;
		this.title = title;
		this.date = date;
		this.description = description;
		this.image = image;
		this.tag = tag;
	}

	public final LatLng getPosition() {
		return this.position;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getTag() {
		return this.tag;
	}

}
