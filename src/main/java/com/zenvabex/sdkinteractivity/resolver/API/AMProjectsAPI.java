/*
 * Base AsyncTask for portal requests. Subclasses override doInBackground to return the reply text;
 * this one returns null.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import android.os.AsyncTask;

public class AMProjectsAPI extends AsyncTask<Void, Void, String> {

	private String payload;
	private String sourceName = "CLIC2C";
	private int errorCode;
	
	public AMProjectsAPI() {
		
	}

	@Override 
	protected String doInBackground(Void... params) {

		return null;
	}

}
