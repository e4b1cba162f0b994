/*
 * Mutable pair of a URL string and its favicon bitmap; both may stay null when built with the
 * empty constructor.
 */
package com.zenvabex.sdkinteractivity.util;

import android.graphics.Bitmap;

public class AMLink {
	private String url;
	private Bitmap favicon;
	public AMLink() {
	}
	public AMLink(String url,Bitmap favicon) {
		this.url=url;
		this.favicon=favicon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getFavicon() {
		return favicon;
	}

	public void setFavicon(Bitmap favicon) {
		this.favicon = favicon;
	}
	
	
}
