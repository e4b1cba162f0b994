/*
 * Plain holder with no behavior for a question, its answer texts and several flags, all starting
 * at Java defaults.
 */
package com.minotia.logout_.structures;

import java.util.ArrayList;

public class TWTrikiObject {
	public Integer referenceTag;

	public String questionText;
	public ArrayList<String> answerText;
	public int okAnswer;
	public boolean isFixedObject;
	public boolean isOk;
	public boolean isFinish;
	public String detailedImaged;
}
