/*
 * Image source for the DMS reader. Every override here calls straight through to DMSIImageSource,
 * so start, stop, attaching to and detaching from DMS, and frame-rate access behave exactly as in
 * the base class.
 */
package com.zenvabex.sdkinteractivity.reader;

import com.digimarc.dms.DMSIImageSource;

public class AMImageSource extends DMSIImageSource {

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public boolean attachToDMS() {
		return super.attachToDMS();
	}

	@Override
	public void detachFromDMS() {
		super.detachFromDMS();
	}

	@Override
	public int getCurrentFrameRate() {
		return super.getCurrentFrameRate();
	}

	@Override
	public void setCurrentFrameRate(int currentFrameRate) {
		super.setCurrentFrameRate(currentFrameRate);
	}
	
	

}
