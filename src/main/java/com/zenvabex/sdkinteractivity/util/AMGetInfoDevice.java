/*
 * Static helpers that report facts about the device: a display name built from the build
 * manufacturer and model, the current network type as a short string, and whether the camera can
 * be opened. Each method stands alone, shares no state and logs failures under one tag instead of
 * throwing.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

public class AMGetInfoDevice {
	
	private static String TAG = "AMSdk_GetInfoDevice";

	/**
	 * Avoids repeating the maker when the model already begins with it; for manufacturer "maker"
	 * and model "M1" the result is "Maker M1", while model "maker M1" gives "Maker M1" alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive, so "Maker M1" with manufacturer "maker" takes the
		// else branch.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	/**
	 * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 

	/**
	 * Returns "wifi", "3g" or "other", checking Wi-Fi first so a device with both links reports
	 * "wifi". Connecting counts as connected.
	 */
	public static String getConnectivity(Context curContext) {

		String type = "other";

		ConnectivityManager connManager = (ConnectivityManager) curContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean wifiConnected;
		// If the Wi-Fi lookup throws, for instance when no Wi-Fi network info is returned, the
		// method gives "other" at once without checking the mobile link.
		try {
			wifiConnected = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		} catch (Exception e) {
			Log.e(TAG, "Other conectivity: " , e);
			return type;
		}

		if (wifiConnected)
			return "wifi";

		// A failure here is only logged, leaving the result at "other".
		try {
			if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) 
				type = "3g";
		} catch (Exception e) {
			Log.e(TAG, "Other conectivity: " , e);
		}
		return type;
	}
	
	/**
	 * Probes by opening and immediately releasing the camera; the result is true only when
	 * Camera.open does not throw. It also fails if another process currently holds the camera.
	 */
	public static boolean deviceHasCamera(){
		boolean hasCamera = false;
		try {
	        Camera c = Camera.open();
	        // The release is needed so the probe does not keep the camera locked for the rest of
	        // the app.
	        if(c != null)c.release();
	        hasCamera = true;
		}catch ( NullPointerException exception ) {
			Log.e(TAG, "Failed to connect Camera: " , exception);
	    }catch ( RuntimeException exception ) {
	    	Log.e(TAG, "Failed to connect Camera: " , exception);
	    }
		return hasCamera;
	}
}
