// Stand-in for the Facebook Android SDK 3.x Request (com.facebook), written from this project's
// caller (InterAppTionSDK); only the members it uses. The Graph service is not called: a request
// made without an open session ends with an error, as Facebook's own does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** A Graph API request, answered on the main thread through its callback. */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** Each request's callback gets its response later, on the main thread. */
	public static void executeBatchAsync(Request... requests) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			final Response response = request.execute();
			if (request.callback != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						request.callback.onCompleted(response);
					}
				});
			}
		}
	}

	/** No session is ever open here, so every request fails as one without a signed-in user does. */
	private Response execute() {
		return new Response(null, new FacebookRequestError("An open session is required to request " + graphPath));
	}
}
