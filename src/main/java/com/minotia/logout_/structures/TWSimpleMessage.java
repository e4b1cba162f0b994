/*
 * Pairs a success flag with a message text.
 */
package com.minotia.logout_.structures;

public class TWSimpleMessage {
	
	public boolean success;
	public String message;
	
	/**
	 * Defaults to failure with a Spanish message about connection problems asking to retry.
	 */
	public TWSimpleMessage() {
		super();
		this.success = false;
		this.message = "Problemas de conexión. Inténtelo de nuevo.";
	}
	
	public TWSimpleMessage(boolean success_, String content_) {
		super();
		this.success = success_;
		this.message = content_;
	}
}
