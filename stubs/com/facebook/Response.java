// Stand-in for the Facebook Android SDK 3.x Response (com.facebook), written from this project's
// caller (InterAppTionSDK); only the members it uses.
package com.facebook;

import com.facebook.model.GraphObject;

/** The outcome of a Graph request: an error, or the object it returned. */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
