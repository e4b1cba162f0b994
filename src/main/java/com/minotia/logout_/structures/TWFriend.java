/*
 * Holds a friend's id, name, silhouette flag, picture and gender.
 */
package com.minotia.logout_.structures;

public class TWFriend {

	public String userID;
	public String name;
	public boolean is_silhouette = true;
	public String picture = "";
	public String gender = "";

	/**
	 * Keeps the field defaults: silhouette true, empty picture and gender.
	 */
	public TWFriend(String userID_, String name_) {
		super();
		userID = userID_;
		name = name_;
	}
	
	/**
	 * Stores every argument as given, so a null picture or gender stays null.
	 */
	public TWFriend(String userID_,String name_ , boolean is_silhouette_, String picture_, String gender_) {
		super();
		userID = userID_;
		name = name_;
		is_silhouette = is_silhouette_;
		picture = picture_;
		gender = gender_;
	}
}
