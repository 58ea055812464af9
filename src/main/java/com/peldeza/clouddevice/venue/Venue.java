/*
 * Plain mutable record of one place as filled in by VenueParser; fields the response lacks stay
 * null or 0.
 */
package com.peldeza.clouddevice.venue;

public final class Venue {
	public double latitude;
	public double longitude;
	public long distance;
	public String id;
	public String name;
	public String categoryName;
	public String categoryId;
	public String iconUrl;
	public String phone;
	public String formattedPhone;
	public String country;
	public String city;
	public String address;
	
	@Override
	public final String toString() {
		// Each field starts on a new line, so the text begins with a newline; categoryName,
		// categoryId and iconUrl are left out.
		return "\nid=" + this.id + 
				"\nname="  + this.name + 
				"\ndistance="  + this.distance + 
				"\nphone="  + this.phone + 
				"\nformattedPhone="  + this.formattedPhone + 
				"\ncountry="  + this.country + 
				"\ncity="  + this.city + 
				"\naddress="  + this.address + 
				"\n(lat,lng)=" + "(" + this.latitude + "," + this.longitude + ")";
	}
}
