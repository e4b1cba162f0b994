// Stand-in for the Facebook Android SDK 3.x SessionState (com.facebook), written from this project's
// caller (client/LoginMain's Session.StatusCallback); only the state this stand-in reports.
package com.facebook;

public enum SessionState {
	CLOSED_LOGIN_FAILED
}
