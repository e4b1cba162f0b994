/*
 * Converts booleans to 0/1 and converts between arrays or lists and comma-separated strings for
 * storing in SQL text columns.
 */
package com.minotia.logout_.apis;

import java.util.ArrayList;
import java.util.Arrays;

public class SQLUtils {
	public static int booleanToInt (boolean param)
	{
		return (param) ? 1 : 0;
	}
	
	/**
	 * Arrays.toString gives "[a, b]"; removing the first and last characters leaves "a, b". A null
	 * or empty array gives "".
	 */
	public static String arrayToString (String [] array)
	{
		String stringArray = "";
		if (array != null && array.length != 0)
		{
			StringBuilder s1 = new StringBuilder (Arrays.toString(array));
			s1.deleteCharAt(0).deleteCharAt(s1.length()-1);
			stringArray = s1.toString();
		}
		return stringArray; 
	}
	
	/**
	 * Reverses arrayToString by splitting on ", ", so an element that itself contains ", " comes
	 * back split.
	 */
	public static String [] stringToArray (String string)
	{
		return string.split (", ");
	}
	
	
	/**
	 * Joins with "," and keeps a trailing comma, e.g. [1, 2] gives "1,2,"; an empty list gives "".
	 */
	public static String arrayListToString (ArrayList<Object> array)
	{
		String stringArray = "";
		String value;
		for (int i = 0; i < array.size(); i++)
		{
			value = array.get(i).toString();
			stringArray += value+",";
		}

		return stringArray;
	}
}
