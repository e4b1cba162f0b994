// Stand-in for the Facebook Android SDK 3.x GraphObject (com.facebook.model), written from this
// project's caller (InterAppTionSDK); only the members it uses.
package com.facebook.model;

import org.json.JSONObject;

/** An object returned by the Graph API, as its JSON. */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
