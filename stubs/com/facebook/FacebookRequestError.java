// Stand-in for the Facebook Android SDK 3.x FacebookRequestError (com.facebook), written from this
// project's caller (InterAppTionSDK); only the members it uses.
package com.facebook;

/** Why a Graph request failed. */
public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
