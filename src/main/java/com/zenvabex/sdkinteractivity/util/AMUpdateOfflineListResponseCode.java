package com.zenvabex.sdkinteractivity.util;

/**
 * Possible outcomes of updating an offline list from the server.
 */
public enum AMUpdateOfflineListResponseCode{
	AMUpdateProcessUnnecessary,
	AMUpdateSuccesfully,
	AMServerError,
	AMUnexpectedResponse
}
