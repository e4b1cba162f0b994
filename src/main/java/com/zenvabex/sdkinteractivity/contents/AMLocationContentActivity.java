/*
 * Fills the title and detail texts at once, then waits for the map fragment; onMapReady reads the
 * same extras again to place the camera and the marker.
 */
package com.zenvabex.sdkinteractivity.contents;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvabex.sdkinteractivity.R;

/**
 * Shows a place on the map: the extras "lat" and "long" (degrees), "title" on its marker and
 * above the map, and "detail" under the title.
 */
public class AMLocationContentActivity extends Activity implements OnMapReadyCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_content);
		((TextView) findViewById(R.id.mapTitle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.mapDetail)).setText(getIntent().getStringExtra("detail"));
		((MapFragment) getFragmentManager().findFragmentById(R.id.mapContent)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Missing coordinates default to 0, which puts the point at latitude 0, longitude 0
		// instead of failing.
		LatLng position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("long", 0));
		// Zoom 15 is a street-level view; the camera animates there from wherever the map starts.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		// showInfoWindow opens the marker's title popup without a tap.
		map.addMarker(new MarkerOptions().position(position).title(getIntent().getStringExtra("title"))).showInfoWindow();
	}
}
