// Stand-in for the Facebook Android SDK 3.x Session (com.facebook), written from this project's
// callers (InterAppTionSDK, modules/Module); only the members they use. The sign-in service is not
// rebuilt: no session is ever opened here, so there is never an active one.
package com.facebook;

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
