/*
 * Builds an item from the JSON values name, pos, hash and img, starts it unselected, and lets
 * items sort by pos.
 */
package com.minotia.logout_.structures;

import java.util.Comparator;

import org.json.JSONObject;

public class TwitterItem {
	
	public String name;
	public int pos;
	public String hash;
	public String img;
	public boolean selected;
	
	public static class TwitterItemCoparator implements Comparator<TwitterItem>{
		@Override
		public int compare(TwitterItem u1, TwitterItem u2)
		{
			// Sorts ascending by pos: pos 2 against pos 5 gives -3, so 2 comes first; a missing
			// pos reads as 0.
			return (u1.pos - u2.pos);
		}
	}
	
	public TwitterItem(JSONObject perfilJson){
		super();
		this.name = perfilJson.optString("name");
		this.pos = perfilJson.optInt("pos");
		this.hash = perfilJson.optString("hash");
		this.img = perfilJson.optString("img");
		selected = false;
	}
}
