// Stand-in for the Google Maps Android API's BitmapDescriptorFactory
// (com.google.android.gms.maps.model), written from this project's caller
// (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
