/*
 * Holds one statistic's id, tags, type, name, image, count and percentage, with count and
 * percentage starting at zero.
 */
package com.minotia.logout_.structures;

import com.minotia.logout_.models.TWFile;

public class StatItem {
	
	public int id;
	public String[] tags;
	public int tipo;
	public String name;
	public TWFile file;
	public int count;
	public int percentage;
	
	public StatItem() {
		super();
		count = 0;
		percentage = 0;
	}
	
	/**
	 * Copies each field; tags and file refer to the same objects as the source's.
	 */
	public StatItem(StatItem statItem) {
		super();
		this.id = statItem.id;
		this.tags = statItem.tags;
		this.tipo = statItem.tipo;
		this.name = statItem.name;
		this.file = statItem.file;
		this.count = statItem.count;
		this.percentage = statItem.percentage;
	}
}
