/*
 * Six constants for register failures: three invalid-key cases, bad authentication, server down
 * and unknown.
 */
package com.zenvabex.sdkinteractivity.util;

public enum AMRegisterErrorCode {
	
	AMRegisterErrorBadAuthenticationInvalidSecretKey,
	AMRegisterErrorBadAuthenticationInvalidAppKey,
	AMRegisterErrorBadAuthenticationInvalidBundleApiKey,
	AMRegisterErrorBadAuthentication,
	AMRegisterErrorServerDown,
	AMRegisterErrorUnknown;
}
