package com.zenvabex.sdkinteractivity.util;

public class AMConstants {

	/**
	 * The offline payload list in force, written by AMReaderManager.checkUpdatePayloads.
	 */
	public static Long[] configPayload;
}
