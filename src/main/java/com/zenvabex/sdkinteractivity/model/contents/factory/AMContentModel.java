package com.zenvabex.sdkinteractivity.model.contents.factory;

import android.app.Activity;

import com.zenvabex.sdkinteractivity.model.contents.AMCalendarContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMCallContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMLocationContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMMailContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMNearMeContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMSharingContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMURLContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMVideoContentModel;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This abstract class gives common methods to all content classes.
 */
public abstract class AMContentModel implements AMContentInterface, Serializable {
    /** Constants related with the JSONObject received from the service. */
    private static final String CONTENTS_KEY = "Contents";

    protected static final String TYPE_KEY = "Type";

    private static final String URL_TYPE_NAME = "URL";

    private static final String VIDEO_TYPE_NAME = "Video";

    private static final String CALL_TYPE_NAME = "Call";

    private static final String CALENDAR_TYPE_NAME = "Calendar";

    private static final String MAIL_TYPE_NAME = "Mail";

    private static final String LOCATION_TYPE_NAME = "Location";

    private static final String NEARME_TYPE_NAME = "NearMe";

    private static final String SHARE_TYPE_NAME = "Share";

    /** Different abstract atributtes for every implementation of the class. */
	public int iconId;
	public String displayName;
	public String desc = "";

	/**
     * <p>This method parses the whole JSONArray of contents.</p>
     *
	 * @param JSONString The JSON String to parse
	 * @return Vector of AMContentModel that are inside the JSON
	 */
	public static Vector<AMContentModel> parseJSONArray(String JSONString)
			throws JSONException {
		// Order follows the "Contents" array.
		Vector<AMContentModel> contents = new Vector<AMContentModel>();

		// Obtenemos el array de objetos
		JSONArray contentsArray;
		JSONObject jsonObject;
		try {
			JSONObject json = new JSONObject(JSONString);
			contentsArray = json.getJSONArray(CONTENTS_KEY);
			String typeAux;

			// The type name is matched ignoring case. An entry whose type matches none of the
			// names is skipped.
			for (int i = 0; contentsArray.length() > i; i++) {
				jsonObject = contentsArray.getJSONObject(i);
				typeAux = jsonObject.getString(TYPE_KEY);
				AMContentModel objectAux = null;
				// These are independent ifs, not else-ifs. The type names are distinct, so at most
				// one matches.
				if (typeAux.compareToIgnoreCase(URL_TYPE_NAME) == 0) {
					// Contenido URL
					objectAux = AMURLContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(VIDEO_TYPE_NAME) == 0) {
					// Contenido VIDEO
					objectAux = AMVideoContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(CALL_TYPE_NAME) == 0) {
					// Contenido Call
					objectAux = AMCallContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(CALENDAR_TYPE_NAME) == 0) {
					// Contenido Calendar
					objectAux = AMCalendarContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(MAIL_TYPE_NAME) == 0) {
					// Contenido Mail
					objectAux = AMMailContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(LOCATION_TYPE_NAME) == 0) {
					// Contenido Location
					objectAux = AMLocationContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(NEARME_TYPE_NAME) == 0) {
					// Contenido NearMe
					objectAux = AMNearMeContentModel.parseJSONObject(jsonObject);
				}
				if (typeAux.compareToIgnoreCase(SHARE_TYPE_NAME) == 0) {
					// Contenido Share
					objectAux = AMSharingContentModel.parseJSONObject(jsonObject);
				}				if (objectAux != null) {
					// Only recognised entries are added, so the result may be shorter than the
					// array, or empty.
					contents.add(objectAux);
				}
			}
			return contents;

		} catch (Exception e) {
			// Any failure, including one bad entry, discards the whole array.
			throw new JSONException("There was an issue parsing JSON array: "
					+ e.getMessage());
		}
	}

	/**
	 * This method parses a vector of AMContentModel and returns the String JSON representation.
	 *
	 * @param contentsVector The vector of AMContentModel to parse.
	 * @return The JSONArray representation of the vector.
	 */
	public static JSONArray createJSONContentsArray(
			Vector<AMContentModel> contentsVector) throws JSONException {
		// Entries keep the vector's order.
		JSONArray result = new JSONArray();

		AMContentModelFactory factory = new AMContentModelFactory();

		for (int i = 0; i < contentsVector.size(); i++) {
			// Each element must be one of the types handled by createJSONForObject.
			result.put(factory.createJSONForObject(contentsVector
					.elementAt(i)));
		}

		return result;
	}
	
	@Override
	public void showInActivity(Activity activity) {
		
	}

	@Override
	public void dismiss() {
		
	}
}
