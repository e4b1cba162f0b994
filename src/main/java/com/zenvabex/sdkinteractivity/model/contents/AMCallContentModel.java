/*
 * Models a phone-call item holding one number. When shown, it records the access if an id is set,
 * then opens a dialog asking whether to call the number. Confirming starts an ACTION_CALL intent
 * with a tel: URI. JSON conversion uses the "PHONE" key for the number and "Call" as the type tag,
 * and parsed models get an empty name, description and id.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AMCallContentModel extends AMContentModel {
	
	private static final String callTypeName = "Call";
	private static final String phoneKey = "PHONE";
	private String number;
	private String idContent;
	
	public AMCallContentModel(String number, String name, String desc, String id) {
		this.number = number;
		
		// An empty name falls back to "Call", and a description equal to the name is stored empty.
		if (name.equals("")) {
			displayName = callTypeName;
		}else{
			displayName = name;
		}
		
		if (name.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_llamar;
		
		idContent = id;
	}
	
	public static AMCallContentModel parseJSONObject(JSONObject object) throws JSONException {
		String number;
		try {
			number = object.getString(phoneKey);
		} catch (Exception e) {
			throw new JSONException("Error with " + callTypeName +": "+e.getMessage());
		}
		
		return new AMCallContentModel(number, "", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, callTypeName);
		try {
			json.put(phoneKey, number);
		} catch (Exception e) {
			throw new JSONException("Error creating Calendar: "+e.getMessage());
		}
		return json;
	}
	
	@Override
	public void dismiss() {
	}
	
	@Override
	public void showInActivity(final Activity activity) {
		super.showInActivity(activity);
		if (idContent.equals("")) {
		}else{
			AMAnotateAccessContentAPI anotateContent = new AMAnotateAccessContentAPI(idContent, activity);
			anotateContent.execute();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The message joins the localized prompt, a space, the number and a question mark.
		builder.setTitle(R.string.call).setMessage(
				activity.getString(R.string.message_call) + " " + number + "?").setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});
		// Add the buttons
		builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				try {
					// ACTION_CALL places the call directly instead of opening the dialer with the
					// number filled in, and on Android it needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+number));
					activity.startActivityForResult(callIntent, 2);
				} catch (ActivityNotFoundException activityException) {
					Log.e("Dialing example", "Call failed", activityException);
				}
				
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public String getNumber() {
		return number;
	}
}
