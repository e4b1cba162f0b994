/*
 * Mutable holder for an action name with start and end values, initially not launched.
 */
package com.minotia.logout_.structures;

public class ShakeAction {
	public String action;
	public boolean launched;
	public int start;
	public int end;
	
	public ShakeAction() {
		super();
		launched = false;
	}
}
