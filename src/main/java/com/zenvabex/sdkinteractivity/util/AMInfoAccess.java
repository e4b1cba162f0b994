/*
 * Process-wide static holder for one access id string, with every whitespace character removed
 * when it is set.
 */
package com.zenvabex.sdkinteractivity.util;

public class AMInfoAccess {

	static String idAccess;

	public static String getIdAccess() {
		return idAccess;
	}
	/**
	 * Strips all whitespace, so " ab c " is stored as "abc"; a null argument throws
	 * NullPointerException.
	 */
	public static void setIdAccess(String idAccess) {
		AMInfoAccess.idAccess = idAccess.replaceAll("\\s","");
	}
	
}
