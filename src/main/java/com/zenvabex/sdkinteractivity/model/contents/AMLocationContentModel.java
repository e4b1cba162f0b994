/*
 * Models a map location with a title, coordinates and a detail text. When shown, it records the
 * access if an id is set. Only when the connectivity check passes does it start the location
 * screen, with longitude, latitude, title and detail as extras. JSON conversion covers the title
 * and coordinates only, so parsed models have an empty detail, description and id.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMLocationContentActivity;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AMLocationContentModel extends AMContentModel {
	
	private static final String locationTypeName = "Location";
	private static final String titleKey = "Title";
	private static final String latitudeKey = "Latitude";
	private static final String longitudeKey = "Longitude";
	private String title;
	private Double latitude;
	private Double longitude;
	private String detail;
	private String idContent;
	
	
	public AMLocationContentModel(String title, Double latitude, Double longitude, String desc, String detail, String id) {
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		this.detail = detail;
		
		// The title doubles as the name. An empty title gives the display name "Location", and a
		// description equal to the title is stored empty.
		if (title.equals("")) {
			displayName = locationTypeName;
		}else{
			displayName = title;
		}
		
		if (title.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_localiz;
		
		idContent = id;
	}
	
	public static AMLocationContentModel parseJSONObject(JSONObject object) throws JSONException {
		String title;
		// getDouble throws when a key is missing or its value is not numeric, and each such
		// failure is rethrown as a JSONException.
		Double latitude = 0.0, longitude = 0.0;
		try {
			title = object.getString(titleKey);
			latitude = object.getDouble(latitudeKey);
			longitude = object.getDouble(longitudeKey);
		} catch (Exception e) {
			throw new JSONException("Error con URL: "+e.getMessage());
		}
		
		return new AMLocationContentModel(title, latitude, longitude, "", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, locationTypeName);
		try {
			json.put(titleKey, title);
			json.put(latitudeKey, latitude);
			json.put(longitudeKey, longitude);
		} catch (Exception e) {
			throw new JSONException("Error creating Calendar: "+e.getMessage());
		}
		return json;
	}
	
	@Override
	public void dismiss() {
	}
	
	@Override
	public void showInActivity(Activity activity) {
		super.showInActivity(activity);
		if (idContent.equals("")) {
		}else{
			AMAnotateAccessContentAPI anotateContent = new AMAnotateAccessContentAPI(idContent, activity);
			anotateContent.execute();
		}
		if (AMConnectivity.isConnectingToInternet(activity)) {
			Intent intent = new Intent(activity, AMLocationContentActivity.class);
			// The coordinates are put as boxed Double values under the short keys "long" and
			// "lat".
			intent.putExtra("long", longitude);
			intent.putExtra("lat", latitude);
			intent.putExtra("title", title);
			intent.putExtra("detail", detail);
			// Unlike the call, mail and nearby-places types, this starts the screen without asking
			// for a result.
			activity.startActivity(intent);
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
