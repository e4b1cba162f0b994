// Stand-in for the Google Maps Android API's MapFragment (com.google.android.gms.maps), written
// from this project's caller (controllers/TWHtmlViewController and its layout); only the members
// they use. The public no-argument constructor lets a layout's <fragment> inflate it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A fragment whose view is a plain map: a GoogleMap written out as text. */
public class MapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xcf, 0xe8, 0xc4));
		view.setTextColor(Color.BLACK);
		int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		map = new GoogleMap(view);
		if (!pending.isEmpty()) {
			deliver();
		}
		return view;
	}

	/** Hands the map to the callback later, on the main thread, once the fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		pending.add(callback);
		if (map != null) {
			deliver();
		}
	}

	private void deliver() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pending);
				pending.clear();
				for (OnMapReadyCallback callback : callbacks) {
					callback.onMapReady(map);
				}
			}
		});
	}
}
