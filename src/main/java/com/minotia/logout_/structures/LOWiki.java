/*
 * Reads a title and text from the JSON keys "tittle" and "text" and offers a case-insensitive
 * title comparator.
 */
package com.minotia.logout_.structures;

import java.util.Comparator;

import org.json.JSONObject;

public class LOWiki {
	
	private String tittle;
	private String text;
	
	public LOWiki(JSONObject wikiJson){
		this.tittle = wikiJson.optString("tittle");
		this.text = wikiJson.optString("text");
	}
	
	public String getTittle() {
		return tittle;
	}

	public String getText() {
		return text;
	}

	public static class WikiComparatorTittle implements Comparator<LOWiki>{
		@Override
		public int compare(LOWiki p1, LOWiki p2)
		{
			// Lowercases both titles, so "apple" and "Apple" compare equal.
			return ( p1.tittle.toLowerCase().compareTo(p2.tittle.toLowerCase()) );
		}
	}
}
