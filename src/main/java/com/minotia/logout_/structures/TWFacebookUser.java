/*
 * Holds a Facebook user's id, name, silhouette flag, picture and gender, and produces the SQL text
 * that creates the FacebookUsers table and the text that inserts this user as a row. The statement
 * from tableInformation must have been run on the database before an insert built here can
 * succeed.
 */
package com.minotia.logout_.structures;

import com.minotia.logout_.apis.SQLUtils;

public class TWFacebookUser {
	
	public String userID;
	public String name;
	public boolean is_silhouette;
	public String picture = "";
	public String gender = "";
	
	public static String tableInformation(){
		String informationTable = "";
		
		// IF NOT EXISTS lets this statement run again without failing once the table exists.
		informationTable = informationTable + "CREATE TABLE IF NOT EXISTS FacebookUsers";
		// ID is filled by AUTOINCREMENT, which is why insert lists only the other five columns.
		informationTable = informationTable + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, ";
		informationTable = informationTable + "USERID TEXT, ";
		informationTable = informationTable + "NAME TEXT,";
		informationTable = informationTable + "IS_SILHOUETTE INT, ";
		informationTable = informationTable + "PICTURE TEXT, ";
		informationTable = informationTable + "GENDER TEXT";
		
		informationTable = informationTable + ")";
	    return informationTable;
	}	

	/**
	 * Concatenates the quoted text values in the same column order as the column list, writing the
	 * flag unquoted through SQLUtils.booleanToInt; a name of say "hi" appears as "say ""hi""", and
	 * a null userID or name as an empty quoted string.
	 */
	public String insert(){
		String insertString = "";
		insertString = insertString + "INSERT INTO FacebookUsers(USERID ,NAME ,IS_SILHOUETTE, PICTURE, GENDER) VALUES ";
		insertString = insertString + "( ";
		insertString = insertString + "\"" + objectToString(userID) + "\"" + " ,";
		insertString = insertString + "\"" + objectToString(name) + "\"" + " ,";
		insertString = insertString + SQLUtils.booleanToInt(is_silhouette) + " ,";
		insertString = insertString + "\"" + objectToString(picture) + "\"" + " ,";
		insertString = insertString + "\"" + objectToString(gender) + "\"";
		insertString = insertString + ")";
		
		return insertString;
	}
	
	// Values are placed inside double-quoted literals, so embedded quotes are doubled
	private String objectToString(String objSt) {
		if(objSt == null){
			return "";
		}
		return objSt.replace("\"", "\"\"");
	}
	
	public TWFacebookUser(String userID_, String name_, boolean is_silhouette_, String picture_, String gender_) {
		super();
		userID = userID_;
		name = name_;
		is_silhouette = is_silhouette_;
		picture = picture_;
		gender = gender_;
		
		// The "" field defaults are overwritten by the arguments above, so null arguments are
		// reset to empty strings here.
		if(picture == null){ picture = ""; }
		if(gender == null){ gender = ""; }
	}
}
