/*
 * Callback through which the handshake tasks report the server's registration result to the
 * caller.
 */
package com.zenvabex.sdkinteractivity.handshake.API;

import com.zenvabex.sdkinteractivity.util.AMRegisterErrorCode;
import com.zenvabex.sdkinteractivity.util.AMRegisterSuccessCode;

/**
 * Used to return handshake information
 */
public interface AMHandshakeDelegate {
	/**
	 * Receives an error code when the server code is non-zero or the response cannot be parsed.
	 */
	public void registerFailedWithCode(AMRegisterErrorCode errorCode);

	/**
	 * Called as soon as the server returns code 0, before the SDK status is read and stored.
	 */
	public void registerSuccesfullyWithCode(AMRegisterSuccessCode successCode);
}
