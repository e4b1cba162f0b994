/*
 * Callback for a detected audio watermark; AMAudioManager only logs it.
 */
package com.zenvabex.sdkinteractivity.audio;

public interface AMReaderAudioInterface {
	
	void audioWatermarkDetected();

}
