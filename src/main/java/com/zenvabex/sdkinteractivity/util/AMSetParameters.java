/*
 * Lazily created, process-wide holder for the app key and secret key that the request helpers
 * read.
 */
package com.zenvabex.sdkinteractivity.util;

public class AMSetParameters {

	
	private static AMSetParameters instance = null;
	
	private String appKey;
	private String secretKey;
	
	
	
	/**
	 * The first call creates the instance; later calls return that same object, whose keys stay
	 * null until set.
	 */
	public static AMSetParameters getInstance() {
		if (instance == null) {
			instance = new AMSetParameters();
		}
		return instance;
	}
	
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getScretKey() {
		return secretKey;
	}
	
	public void setScretKey(String scretKey) {
		this.secretKey = scretKey;
	}
}
