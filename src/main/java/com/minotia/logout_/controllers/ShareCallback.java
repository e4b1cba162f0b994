/*
 * Callbacks for the end of a share on each of four channels.
 */
package com.minotia.logout_.controllers;

public interface ShareCallback {
	void onCompleteFacebook();
	void onCompleteEmail();
	void onCompleteWhatsapp();
	void onCompleteTwitter();
}
