/*
 * Carries a success flag together with a map of named content values.
 */
package com.minotia.logout_.structures;

import java.util.HashMap;
import java.util.Map;

public class TWBackOfficeMessage {
	
	public boolean success;
	public Map<String, Object> content;
	
	/**
	 * Starts as a failure with an empty map.
	 */
	public TWBackOfficeMessage() {
		super();
		this.success = false;
		this.content = new HashMap<String, Object>();
	}
	
	/**
	 * Stores the caller's map itself, so later changes to it show here.
	 */
	public TWBackOfficeMessage(boolean success_, Map<String, Object> content_) {
		super();
		this.success = success_;
		this.content = content_;
	}
}
