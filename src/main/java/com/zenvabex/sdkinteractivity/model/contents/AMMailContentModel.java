/*
 * Models an e-mail item with a destination, subject and message. When shown, it records the access
 * if an id is set, then starts an ACTION_SEND intent under request code 4, prefilled with the
 * recipient, subject and HTML body. JSON conversion maps the three fields to the "Destination",
 * "Subject" and "Message" keys. Parsed models have an empty name, description and id, so they show
 * the default name "Mail".
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AMMailContentModel extends AMContentModel {

	private static final String mailTypeName = "Mail";
	private static final String destinationKey = "Destination";
	private static final String subjectKey = "Subject";
	private static final String messageKey = "Message";
	private String destination;
	private String subject;
	private String message;
	private String idContent;

	public AMMailContentModel(String destination, String subject, String message, String name, String desc, String id) {
		this.destination = destination;
		this.subject = subject;
		this.message = message;

		// An empty name falls back to "Mail", and a description equal to the name is stored empty.
		if (name.equals("")) {
			displayName = mailTypeName;
		}else{
			displayName = name;
		}
		
		if (name.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_correo;
		
		idContent = id;
	}
	
	public static AMMailContentModel parseJSONObject(JSONObject object) throws JSONException {
		String destination, subject, message;
		try {
			// All three keys are required, and a missing one aborts parsing with a JSONException.
			destination = object.getString(destinationKey);
			subject = object.getString(subjectKey);
			message = object.getString(messageKey);
		} catch (Exception e) {
			throw new JSONException("Error con URL: "+e.getMessage());
		}
		
		return new AMMailContentModel(destination, subject, message, "", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, mailTypeName);
		try {
			json.put(destinationKey, destination);
			json.put(subjectKey, subject);
			json.put(messageKey, message);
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
		Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects an array of addresses, so the single destination is wrapped in a
		// one-element array.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{destination});
		// The message is wrapped in u tags and converted to styled text, so mail apps that keep
		// the formatting show it underlined.
		intent.putExtra(Intent.EXTRA_TEXT,    Html.fromHtml("<u>"+message+"</u>"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.setType("text/html");
		
		activity.startActivityForResult(intent, 4);
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
