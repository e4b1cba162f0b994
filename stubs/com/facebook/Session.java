// Stand-in for the Facebook Android SDK 3.x Session (com.facebook), written from this project's
// callers (InterAppTionSDK, modules/Module, client/LoginMain); only the members they use. The sign-in
// service is not rebuilt: no session is ever opened here, so there is never an active one.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** A Facebook sign-in. None is ever opened here, so getActiveSession gives null. */
public class Session {

	private static Session activeSession;

	private String accessToken = "";
	private Date expirationDate = new Date(0);
	private List<String> permissions = Collections.emptyList();
	private List<String> declinedPermissions = Collections.emptyList();
	private boolean closed = true;

	private Session() {
	}

	/** Hears of a session's state; here only of a sign-in that failed. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * The sign-in: without the service nothing can sign in, so the callback hears at once of a
	 * closed session and an error, and no session becomes the active one.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("the Facebook sign-in service is not available"));
		return session;
	}

	/** No sign-in page is ever shown here, so there is no result to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return !closed;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		closed = true;
		accessToken = "";
		expirationDate = new Date(0);
		permissions = Collections.emptyList();
		declinedPermissions = Collections.emptyList();
		if (activeSession == this) {
			activeSession = null;
		}
	}

	/** Without the sign-in service there is nothing to ask; the permissions stay as they are. */
	public void refreshPermissions() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public List<String> getDeclinedPermissions() {
		return declinedPermissions;
	}
}
