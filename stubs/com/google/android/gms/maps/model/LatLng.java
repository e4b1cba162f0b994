// Stand-in for the Google Maps Android API's LatLng (com.google.android.gms.maps.model), written
// from this project's caller (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps.model;

/** A point on the map, in degrees. */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%.5f, %.5f", latitude, longitude);
	}
}
