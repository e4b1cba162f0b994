// Stand-in for the Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model),
// written from this project's caller (controllers/TWHtmlViewController); only what it uses.
package com.google.android.gms.maps.model;

/** A marker's image. The plain map stand-in draws markers as text, so it keeps nothing of it. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
