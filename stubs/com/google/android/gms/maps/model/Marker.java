// Stand-in for the Google Maps Android API's Marker (com.google.android.gms.maps.model), written
// from this project's caller (controllers/TWHtmlViewController); only the members it uses.
package com.google.android.gms.maps.model;

/** A marker on a map; its info window shows its title. */
public final class Marker {

	private final MarkerOptions options;
	private final Runnable onChange;
	private boolean infoWindowShown = false;

	/** Made by GoogleMap.addMarker; onChange redraws the map. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		onChange.run();
	}

	/** How the map shows this marker: its title (in brackets while its info window is open) and position; "" when hidden. */
	@Override
	public String toString() {
		if (!options.visible) {
			return "";
		}
		String title = options.title == null ? "" : options.title;
		return (infoWindowShown ? "[" + title + "]" : title) + " (" + options.position + ")";
	}
}
