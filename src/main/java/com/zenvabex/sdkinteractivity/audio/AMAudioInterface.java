/*
 * Callbacks startAudio fires before setup and when reader start fails.
 */
package com.zenvabex.sdkinteractivity.audio;

public interface AMAudioInterface {

	void initializingAudio();
	void failStartAudio();
}
