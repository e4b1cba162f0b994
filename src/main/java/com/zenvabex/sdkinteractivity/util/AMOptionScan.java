/*
 * Lazily created, process-wide single instance that holds one name string, null until setName is
 * called.
 */
package com.zenvabex.sdkinteractivity.util;

public class AMOptionScan {
	
	private static AMOptionScan instance = null;
	private String name;
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static AMOptionScan getInstance() {
	    if (instance == null) {
	        instance = new AMOptionScan();
	    } 
	 
	    return instance;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
