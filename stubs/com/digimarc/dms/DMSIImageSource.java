// Stand-in for the proprietary Digimarc DMS SDK's DMSIImageSource (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

/**
 * An image source a DMS session reads from. Its frames reach DMSManager.incomingImageBuffer from
 * the camera preview, so the base start and stop have nothing to run; DMSManager keeps whether the
 * source is attached and running.
 */
public class DMSIImageSource {

	private int currentFrameRate = 0;

	public void start() {
	}

	public void stop() {
	}

	public boolean attachToDMS() {
		return true;
	}

	public void detachFromDMS() {
	}

	public int getCurrentFrameRate() {
		return currentFrameRate;
	}

	public void setCurrentFrameRate(int currentFrameRate) {
		this.currentFrameRate = currentFrameRate;
	}
}
