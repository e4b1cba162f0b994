/*
 * Single constant for a successful resolver outcome.
 */
package com.zenvabex.sdkinteractivity.util;

public enum AMResolverSuccessCode{
	
	AMResolverSuccess;
}
