/*
 * Web view screen for the terms and conditions page. It sets the inherited url field before the
 * parent onCreate runs, so the parent loads this page.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * Terminos y condiciones
 */
public class LateralMenuCondiciones extends ModuleWebViewSimple {
	
	private static final String CONDITIONS_URL = "http://www.appmaker.example/logout_privacidad.html"; 
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.url = CONDITIONS_URL;
		super.onCreate(savedInstanceState);
	}
	
	
	
}
