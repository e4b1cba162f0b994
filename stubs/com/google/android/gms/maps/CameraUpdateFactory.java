// Stand-in for the Google Maps Android API's CameraUpdateFactory (com.google.android.gms.maps),
// written from this project's caller (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
