/*
 * Three constants for register success: plain success and two expired-service variants.
 */
package com.zenvabex.sdkinteractivity.util;

public enum AMRegisterSuccessCode{
	
	AMRegisterSuccess,
	AMRegisterSuccessButSdkExpiredPayment,
	AMRegisterSuccessButSdkExpiredRequestExceeded;
}
