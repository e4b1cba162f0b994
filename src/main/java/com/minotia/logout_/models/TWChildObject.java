package com.minotia.logout_.models;

import com.minotia.logout_.Constants;

/** The Class TWChildObject. This is the Abstract class that represents the
 * child object of an item in the database */
public abstract class TWChildObject extends TWMediaContent {

    /** The hierarchy type of the object. */
    public Constants.HierarchyType hierarchyType;
    /** The hierarchy reference of the object. */
    public int hierarchyReference;

    /**
     * Redeclared abstract so that every concrete child must provide its own download of its files.
     */
    @Override
    public abstract void downloadMediaContents();
}
