/*
 * Holds a coach's marcador counter (starting at 0), id, image, name and stat items, keeping the
 * stats in a SparseArray keyed by each StatItem's id.
 */
package com.minotia.logout_.structures;

import android.util.SparseArray;

import com.minotia.logout_.models.TWFile;

import java.util.ArrayList;

public class Coach {
	
	public int marcador;
	public int id;
	public TWFile file;
	public String name;
	public SparseArray<StatItem> statItems;
	
	public Coach() {
		super();
		marcador = 0;
	}
	
	/**
	 * Returns the items in ascending id order, since SparseArray keeps its keys sorted; statItems
	 * is only set by setStatItems, so that must run first.
	 */
	public ArrayList<StatItem> getStatItems(){
		ArrayList<StatItem> stats = new ArrayList<StatItem>();
		for ( int i = 0; i < statItems.size(); ++i ) {
			int key = statItems.keyAt ( i );
			StatItem stat = statItems.get ( key );
			stats.add(stat);
	    }
		return stats;
	}
	
	/**
	 * Builds a fresh map from the list and replaces any previous one; an item whose id repeats an
	 * earlier one overwrites it.
	 */
	public void setStatItems(ArrayList<StatItem> statItems){
		SparseArray<StatItem> stats = new SparseArray<StatItem>();
		for (int i=0; i<statItems.size(); i++) {
			StatItem stat = statItems.get(i);
			stats.append(stat.id, stat);
		}
		this.statItems = stats; 
	}
}
