// Stand-in for the Google Maps Android API's OnMapReadyCallback (com.google.android.gms.maps),
// written from this project's caller (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
