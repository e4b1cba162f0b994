// Stand-in for the Google Maps Android API's GoogleMap (com.google.android.gms.maps), written from
// this project's caller (controllers/TWHtmlViewController); only the members it uses. The map
// renderer is not rebuilt: the map keeps its camera and markers and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map that keeps its camera position and markers and writes them in its MapFragment's view:
 * a first line "Map <lat>, <lng> zoom <z>" (with " (my location)" when that layer is on), then
 * one line per visible marker, "<title> (<lat>, <lng>)", the title in brackets while its info
 * window is open.
 */
public final class GoogleMap {

	private final TextView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private boolean myLocationEnabled = false;
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	GoogleMap(TextView view) {
		this.view = view;
		draw();
	}

	public void clear() {
		markers.clear();
		draw();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		draw();
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		draw();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, redraw);
		markers.add(marker);
		draw();
		return marker;
	}

	private void draw() {
		StringBuilder text = new StringBuilder(String.format(Locale.US, "Map %s zoom %s", cameraTarget, cameraZoom));
		if (myLocationEnabled) {
			text.append(" (my location)");
		}
		for (Marker marker : markers) {
			String line = marker.toString();
			if (line.length() > 0) {
				text.append('\n').append(line);
			}
		}
		view.setText(text);
	}
}
