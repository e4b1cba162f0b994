/*
 * Holds a click flag, initially false, and an initially empty list of CarruselItem entries.
 */
package com.minotia.logout_.structures;

import java.util.ArrayList;

public class CarruselInfo {
	
	public boolean click;
	public ArrayList<CarruselItem> carruselItems;
	
	public CarruselInfo() {
		super();
		click = false;
		carruselItems = new ArrayList<CarruselItem>();
	}
}
