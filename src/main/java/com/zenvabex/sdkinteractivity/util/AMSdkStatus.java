/*
 * Process-wide static integer status; reads give 0 until setSdkStatus is first called.
 */
package com.zenvabex.sdkinteractivity.util;

public class AMSdkStatus {
	static int sdkStatus;

	public static int getSdkStatus() {
		return sdkStatus;
	}

	public static void setSdkStatus(int sdkStatus) {
		AMSdkStatus.sdkStatus = sdkStatus;
	}
	
	
}
