// Stand-in for the Google Maps Android API's CameraUpdate (com.google.android.gms.maps), written
// from this project's caller (controllers/TWHtmlViewController); only what it uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where a camera move goes: a target and a zoom level. */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
