/*
 * Shared base for persisted models: an id, a condition, five tag arrays and a table name.
 */
package com.minotia.logout_.models;

public abstract class TWObject {
	public int _id;
	public String condition;
	public String[] tagV;
	public String[] tagG;
	public String[] tagC;
	public String[] tagN;
	public String[] tagE;

	public abstract String getTable();
}
