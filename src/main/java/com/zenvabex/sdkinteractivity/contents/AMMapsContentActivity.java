package com.zenvabex.sdkinteractivity.contents;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.zenvabex.sdkinteractivity.model.AMLocationModel;
import com.zenvabex.sdkinteractivity.R;

import java.util.Vector;

/**
 * Shows the map around the user, from the SDK's last known location, for the places the extra
 * "map" names.
 */
public class AMMapsContentActivity extends Activity implements OnMapReadyCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_content);
		((TextView) findViewById(R.id.mapTitle)).setText(getIntent().getStringExtra("map"));
		findViewById(R.id.mapDetail).setVisibility(View.GONE);
		((MapFragment) getFragmentManager().findFragmentById(R.id.mapContent)).getMapAsync(this);
	}

	/**
	 * The latitude and longitude may be unknown (null); the map then keeps its own view.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		map.setMyLocationEnabled(true);
		Vector<String> location = AMLocationModel.getInstance().calculateLocation();
		if (location.elementAt(0) != null && location.elementAt(1) != null) {
			LatLng position = new LatLng(Double.parseDouble(location.elementAt(0)), Double.parseDouble(location.elementAt(1)));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
		}
	}
}
