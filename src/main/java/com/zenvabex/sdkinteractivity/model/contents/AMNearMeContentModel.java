/*
 * Models a nearby-places item holding a search keyword. When shown, it records the access if an id
 * is set, then opens the maps screen with the keyword under request code 5. JSON conversion stores
 * the keyword under "Keyword" with the type tag "NearMe". Parsed models have an empty name,
 * description and id.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMMapsContentActivity;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AMNearMeContentModel extends AMContentModel {
	
	private static final String nearMeTypeName = "NearMe";
	private static final String keywordKey = "Keyword";
	private String keyword;
	private String idContent;	
	
	public AMNearMeContentModel(String keyword, String name, String desc, String id) {
		this.keyword = keyword;
		
		// The fallback display name is "Near", not the "NearMe" type tag. A description equal to
		// the name is stored empty.
		if (name.equals("")) {
			displayName = "Near";
		}else{
			displayName = name;
		}
		
		if (name.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_ptoscercanos;
		
		idContent = id;
	}
	
	public static AMNearMeContentModel parseJSONObject(JSONObject object) throws JSONException {
		String keyword;
		try {
			// A missing "Keyword" key aborts parsing with a JSONException.
			keyword = object.getString(keywordKey);
		} catch (Exception e) {
			throw new JSONException("Error con URL: "+e.getMessage());
		}
		
		return new AMNearMeContentModel(keyword, "", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, nearMeTypeName);
		try {
			json.put(keywordKey, keyword);
		} catch (Exception e) {
			throw new JSONException("Error creating Calendar: "+e.getMessage());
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
		Intent intent = new Intent(activity, AMMapsContentActivity.class);
        // The map activity shows the places the keyword names.
        intent.putExtra("map", keyword);
        activity.startActivityForResult(intent, 5);
	}

	@Override
	public void dismiss() {
		
	}
	
	public String getKeyword() {
		return keyword;
	}
}
