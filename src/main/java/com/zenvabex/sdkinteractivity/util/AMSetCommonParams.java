/*
 * Sends request parameters to a server as one encrypted, hex-encoded query value, next to the app
 * key held by AMSetParameters. Both POST-style methods join the Hashtable into a key=value& string
 * after a literal prefix, drop the last character, encrypt it with AMMCrypt, and pass "appkey" and
 * "q" to AMServerCall. The static fields keep the last status code and response, so every caller
 * in the process sees the values of the latest call.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AMSetCommonParams {

	private static int lastStatusCode;
	private static String lastResponse;
	
	/**
	 * Returns the status code from AMServerCall; with params null, q stays the bare prefix and is
	 * sent unencrypted.
	 */
	public static int setCommonParamsPost(String address,Hashtable<String, String> params)
	{
		String q = "CLIC2C";
		List <NameValuePair> nvps = null;
		
		AMMCrypt crypt = new AMMCrypt();

		if(params!=null) {
			// The prefix is joined to the first key without a separator, and entries follow
			// Hashtable enumeration order rather than insertion order.
			String paramsInUrl = "CLIC2C";
			Enumeration<String> enumeration = params.keys();
			while(enumeration.hasMoreElements()) {
				String key = enumeration.nextElement();
				paramsInUrl += key+"="+params.get(key)+"&";
			}
			// drops the last character of the built string
			q = paramsInUrl.substring(0, paramsInUrl.length()-1);
			
			
			try {
				// If encryption throws, q keeps the plain joined string and is still sent.
				q = AMMCrypt.bytesToHex(crypt.encrypt(q));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(q!=null) {
			// Null until AMSetParameters.setAppKey has been called, in which case a null appkey
			// value is sent.
			String appKey = AMSetParameters.getInstance().getAppKey();

			nvps = new ArrayList <NameValuePair>(1);
			nvps.add(new BasicNameValuePair("appkey",appKey));
			nvps.add(new BasicNameValuePair("q",q));
			lastStatusCode = AMServerCall.callForStatusCode(address, nvps);
		}
		return lastStatusCode;
	}
	
	/**
	 * Builds q exactly as setCommonParamsPost does, but returns the response body from
	 * AMServerCall.callGetWithParams and stores it in lastResponse.
	 */
	public static String setCommonParamsPostCall(String address,Hashtable<String, String> params)
	{
		String q = "CLIC2C";
		List <NameValuePair> nvps = null;
		
		AMMCrypt crypt = new AMMCrypt();

		if(params!=null) {
			String paramsInUrl = "CLIC2C";
			Enumeration<String> enumeration = params.keys();
			while(enumeration.hasMoreElements()) {
				String key = enumeration.nextElement();
				paramsInUrl += key+"="+params.get(key)+"&";
			}
			// drops the last character of the built string
			q = paramsInUrl.substring(0, paramsInUrl.length()-1);
			
			
			try {
				q = AMMCrypt.bytesToHex(crypt.encrypt(q));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(q!=null) {
			
			String appKey = AMSetParameters.getInstance().getAppKey();

			nvps = new ArrayList <NameValuePair>(1);
			nvps.add(new BasicNameValuePair("appkey",appKey));
			nvps.add(new BasicNameValuePair("q",q));
			lastResponse = AMServerCall.callGetWithParams(address,nvps);
		}
		return lastResponse;
	}
	
	
	
	/**
	 * Encrypts parameters that AMMCrypt derives from the context and appends them as ?q=hex to the
	 * address; if anything throws, it returns whatever lastResponse held from an earlier call.
	 */
	public static String setCommonParamsGet(String address,Context c)
	{
		AMMCrypt crypt = new AMMCrypt(c);
		try{
			String encryptedParams = AMMCrypt.bytesToHex(crypt.encryptParams());
		String restAddrParams = "?q="+encryptedParams;
		String finalAddress = address + restAddrParams; 
					lastResponse = AMServerCall.callGet(finalAddress);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return lastResponse;
	}
}
