package com.zenvabex.sdkinteractivity.audio;

/**
 * 
 * Base class of the listener of the audio service, to define the buffer input
 *
 */
public interface AMAudioServiceListenerBase {
	
	/**
	 * Called on the recording thread with len bytes of buffer starting at offset.
	 */
	void onUpdateBuffer(byte[] buffer, int offset, int len);

}
