/*
 * Models a content item of the caducated kind that holds one text value and converts it to and
 * from JSON. When shown, it runs the inherited display step and records the access through the
 * annotate API if it has a content id. parseJSONObject reads the text from the "Caducated" key and
 * builds a model with empty name, description and id. Such a model therefore gets the default
 * display name and never makes the access call.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AMCaducatedContentModel extends AMContentModel{
	
	private static final String caducatedTypeName = "Caducated";
	private static final String caducatedJsonType = "CADUCATED";
	private String text;
	private String idContent;
	
	public AMCaducatedContentModel(String text, String name, String desc, String id) {
		this.text = text;

		// An empty name, or the literal text "null", falls back to the type name "Caducated" as
		// the display name.
		if (name.equals("") || name.equals(null) || name.equals("null")) {
			displayName = caducatedTypeName;
		}else{
			displayName = name;
		}
		
		if (name.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_error;
		
		idContent = id;
	}
	
	/**
	 * Any failure reading the key, including a missing key, is rethrown as a JSONException that
	 * carries the type name.
	 */
	public static AMCaducatedContentModel parseJSONObject(JSONObject object) throws JSONException {
		String text;
		try {
			text = object.getString(caducatedTypeName);
		} catch (Exception e) {
			throw new JSONException("Error with " + caducatedTypeName +": "+e.getMessage());
		}
		
		return new AMCaducatedContentModel(text, "", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		// The type tag written is "CADUCATED" while the text goes under "Caducated", so the output
		// carries both spellings.
		JSONObject json = new JSONObject().put(TYPE_KEY, caducatedJsonType);
		try {
			json.put(caducatedTypeName, text);
		} catch (Exception e) {
			throw new JSONException("Error creating " + caducatedTypeName +": "+e.getMessage());
		}
		return json;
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
		}
	}

	@Override
	public void dismiss() {
		
	}
	
	public String getText() {
		return text;
	}

}
