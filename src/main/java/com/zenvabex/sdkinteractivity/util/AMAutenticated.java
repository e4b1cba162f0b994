/*
 * Plain holder for two public string fields, an access token and its token type.
 */
package com.zenvabex.sdkinteractivity.util;

public class AMAutenticated {
	
	public String access_token;
	
	public String token_type;

}
