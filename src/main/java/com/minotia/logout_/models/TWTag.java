/*
 * Models a tag string and its type, stored in the TAGS table through SQL text built by insert and
 * update. The table has no _ID column, so update finds the row by the tag text itself. update
 * needs a non-null tagType, while insert stores a null type as 0.
 */
package com.minotia.logout_.models;

import com.minotia.logout_.Constants.TagType;

public class TWTag extends TWObject {
	public String tag;
	public TagType tagType;

	@Override
	public String getTable() {
		return TWTag.getTableName();
	}

	public static String tableInformation() {
		return "CREATE TABLE IF NOT EXISTS " + TWTag.getTableName() + "(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "TAG TEXT" + ", " + "TAGTYPE INT" + ",COUNTREFERENCE INT)";
	}

	public static String getTableName() {
		return "TAGS";
	}

	public String insert() {
		StringBuilder stb = new StringBuilder();
		stb.append("INSERT INTO ");
		stb.append(this.getTable());
		stb.append('(');
		stb.append("TAG");
		stb.append(" , ");

		stb.append("TAGTYPE");
		stb.append(",COUNTREFERENCE");
		stb.append(')');
		stb.append(" VALUES ");
		stb.append("( \"");
		stb.append(objectToString(this.tag));
		stb.append("\"");
		stb.append(",");
		stb.append(objectToInt(this.tagType));
		// New rows start with a reference count of 1.
		stb.append(",1");
		stb.append(")");
		return stb.toString();
	}

	private int objectToInt(TagType tagType) {
		if (tagType == null) {
			return 0;
		}
		return tagType.getValue();
	}

	private String objectToString(String value) {
		if (value == null) {
			return "";
		}
		return escapeQuotes(value);
	}

	private String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "\"\"");
	}

	public String update() {
		StringBuilder stb = new StringBuilder();
		stb.append("UPDATE ");
		stb.append(this.getTable());
		stb.append(" SET ");
		stb.append("TAGTYPE = \"");
		// The type number is written inside quotes and read directly from tagType, so a null type
		// throws here.
		stb.append(this.tagType.getValue());
		stb.append("\"");
		stb.append(" WHERE ");
		stb.append("TAG = \"");
		// An embedded quote in the tag is doubled so the WHERE literal stays closed.
		stb.append(escapeQuotes(this.tag));
		stb.append("\"");
		return stb.toString();
	}

}
