package com.minotia.logout_.models;

import com.minotia.logout_.Constants;
import com.minotia.logout_.apis.SQLUtils;

import java.util.ArrayList;

/** The Class TWCategory,represents the category cleam model with the attributes
 * and relationship */
public class TWCategory extends TWChildObject {

    /** The icon id. */
    public int imageIconId;
    /** The position. */
    public int position;
    /** if is a program or not . */
    public boolean isProgram;
    /** The icon file. */
    public TWFile iconFile;

    /**
     * Instantiates a new TWCategory.
     */
    public TWCategory(int _id, String name, String subName, String hashTag,
                      int position, int imageIconId, Constants.HierarchyType hierarchyType,
                      int hierarchyReference, boolean isProgram) {
        // iconFile is not set here and stays null until setIconFile is called.
        this._id = _id;
        this.name = name;
        this.subName = subName;
        this.hashTag = hashTag;
        this.position = position;
        this.imageIconId = imageIconId;
        this.hierarchyType = hierarchyType;
        this.hierarchyReference = hierarchyReference;
        this.isProgram = isProgram;

    }

    /**
     * Sets the file icon
     *
     * @param iconFile
     *            the new icon file
     */
    public void setIconFile(TWFile iconFile) {
        this.iconFile = iconFile;
    }

    /**
     * Gets the files of the category that are set.
     *
     * @return the icon file, if any
     */
    public ArrayList<TWFile> mediaContents() {
        // Builds a new list on every call. It is empty when no icon file is set.
        ArrayList<TWFile> mediaContents = new ArrayList<TWFile>();
        if (iconFile != null) {
            mediaContents.add(iconFile);
        }
        return mediaContents;
    }

    @Override
    public void downloadMediaContents() {
        for (TWFile mediaContent : mediaContents()) {
            mediaContent.downloadFile();
        }
    }

    /**
     * Gets the category table
     *
     * @return category's table
     */

    public static String getTableName() {
        return "CATEGORIES";
    }

    @Override
    public String getTable() {
        return getTableName();
    }

    /**
     * Creates the category table query
     *
     * @return sql query to create the table
     */
    public static String tableInformation() {
        // ID is the local autoincrement key, while _ID holds the category's own id, which update()
        // matches on. CONTENTID holds imageIconId. Nothing stops two rows from sharing an _ID.
        return "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, _ID INT, NAME TEXT, SUBNAME TEXT, POSITION INT, HASHTAG TEXT, CONTENTID INT, HIERARCHYTYPE INT, HIERARCHYREFERENCE INT, ISPROGRAM INT , COUNTREFERENCE INT)";
    }

    /**
     * Creates the update query
     *
     * @return sql query for the update
     */
    public String update() {
        // Text values sit inside double quotes, so objectToString doubles embedded quotes and
        // writes null as empty. Every row with this _ID is changed. COUNTREFERENCE is left as it
        // was.
        String update = "UPDATE " + getTableName() + " "
                + "SET NAME = \"" + objectToString(name) + "\" , SUBNAME = \""
                + objectToString(subName) + "\" , POSITION = " + position
                + " , HASHTAG = \"" + objectToString(hashTag) + "\" , CONTENTID = "
                + imageIconId + " , HIERARCHYTYPE = "
                + objectToInt(hierarchyType) + " , HIERARCHYREFERENCE = "
                + hierarchyReference + " , ISPROGRAM = "
                + SQLUtils.booleanToInt(isProgram) + " WHERE _ID = " + _id;
        return update;
    }

    /**
     * Creates the insert query
     *
     * @return sql query for the insert
     */
    public String insert() {
        // A new row always starts with COUNTREFERENCE 1. Inserting the same category twice gives
        // two rows with one _ID, and a later update changes both.
        String insert = "INSERT INTO " + getTableName()
                + "(_ID ,NAME, SUBNAME , POSITION , HASHTAG , CONTENTID, "
                + "HIERARCHYTYPE, HIERARCHYREFERENCE , ISPROGRAM , COUNTREFERENCE) "
                + "VALUES (" + _id + ", \"" + objectToString(name) + "\", \""
                + objectToString(subName) + "\"," + position + ", \""
                + objectToString(hashTag) + "\"," + imageIconId + ","
                + objectToInt(hierarchyType) + "," + hierarchyReference + ","
                + SQLUtils.booleanToInt(isProgram) + ",1)";
        return insert;
    }

    /**
     * Gets the value of the hierarchy type
     *
     * @param object
     *            , the hierarchy type
     * @return int with objects value or 0
     */

    private int objectToInt(Constants.HierarchyType object) {
        // A null hierarchy type is stored as 0.
        int toReturn = 0;
        if (object != null) {
            toReturn = object.getValue();
        }
        return toReturn;
    }

    /**
     * Gets the string for a quoted SQL value, or an empty one if null.
     *
     * @param stringValue
     *            the string
     * @return the string with its double quotes doubled, or an empty string
     */
    private String objectToString(String stringValue) {
        // For example, a"b becomes a""b, which reads back as a"b inside the double-quoted SQL
        // literal.
        return stringValue == null ? "" : stringValue.replace("\"", "\"\"");
    }

}
