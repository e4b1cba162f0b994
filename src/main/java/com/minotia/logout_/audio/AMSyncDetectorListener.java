/*
 * Callbacks from AMSyncDetector: a computed time value, or a payload outside its window.
 */
package com.minotia.logout_.audio;

public interface AMSyncDetectorListener {

	public void AMcheckTimeStamp(int timeStamp);
	public void AMcheckContentId(long contentIndex);
}
