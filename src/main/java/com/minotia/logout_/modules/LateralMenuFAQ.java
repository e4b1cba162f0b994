/*
 * Web view screen for the FAQ page. The inherited url is set before the parent onCreate runs, so
 * that page is the one the parent loads.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * Menu lateral: FAQ.
 */
public class LateralMenuFAQ extends ModuleWebViewSimple  {
	
	private static final String FAQ_URL = "http://www.appmaker.example/logout_faq.html"; 
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.url = FAQ_URL;
		super.onCreate(savedInstanceState);
	}
}
