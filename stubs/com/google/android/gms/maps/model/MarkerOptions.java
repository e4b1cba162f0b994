// Stand-in for the Google Maps Android API's MarkerOptions (com.google.android.gms.maps.model),
// written from this project's caller (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps.model;

/** What a marker is made from: position, title and whether it shows. */
public final class MarkerOptions {

	LatLng position;
	String title;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** The plain map draws markers as text, so the image is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
