/*
 * Ten constants for resolver outcomes: invalid-key and authentication failures, blocked, exceeded
 * or expired service, unknown payload, an SDK-status case and unknown.
 */
package com.zenvabex.sdkinteractivity.util;

public enum AMResolverErrorCode{
	
	AMResolverErrorBadAuthenticationInvalidSecretKey,
	AMResolverErrorBadAuthenticationInvalidAppKey,
	AMResolverErrorBadAuthenticationInvalidBundleApiKey,
	AMResolverErrorBadAuthentication,
	AMResolverErrorSdkBlocked,
	AMResolverErrorRequestsExceeded,
	AMResolverErrorServiceExpired,
	AMResolverErrorUnknownPayload,
	AMResolverSdkStatus,
	AMResolverErrorUnknown;
}
