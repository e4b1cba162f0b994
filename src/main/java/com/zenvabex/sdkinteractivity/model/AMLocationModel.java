package com.zenvabex.sdkinteractivity.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Vector;

/**
 * Location model used to retrieve longitude / latitude
 */
public class AMLocationModel {
	private static AMLocationModel instance = null;
	private Context context;
	private String longitude;
	private String latitude;
	private LocationManager locationManager;
	
	public static AMLocationModel getInstance(){
		if (instance == null) {
			instance = new AMLocationModel();
		}
		return instance;
	}
	
	/**
	 * Sets the context and reads the last known network location
	 * @param context
	 */
	public void setContext(Context context){
		this.context = context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		// This can return null when no network fix is known. The resulting exception is swallowed,
		// and latitude and longitude keep their previous values, or null if never set.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		try {
			this.latitude = location.getLatitude() + "";
			this.longitude = location.getLongitude() + "";
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Returns a string vector of the latitude / longitude information 
	 * @return
	 */
	public Vector<String> calculateLocation(){
		Vector <String> locationDataVector = new Vector<String>();
		// The order is latitude then longitude, and either may be null.
		locationDataVector.add(this.latitude);
		locationDataVector.add(this.longitude);
		
		return locationDataVector;
	}
}
