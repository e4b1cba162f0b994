// Stand-in for the proprietary Digimarc DMS SDK's DMSIAudioSource (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

import android.content.Context;

/**
 * An audio source a DMS session reads from. DMSManager.openSession sets mAppContext and attaches
 * it; start and stop are the subclass's, and its audio reaches DMSManager.incomingAudioBufferBytes.
 */
public abstract class DMSIAudioSource {

	protected Context mAppContext;
	private int sampleRate = 16000;
	private int numChannels = 1;
	private int bitsPerSample = 16;

	public abstract void start();

	public abstract void stop();

	/** DMSManager keeps which source is attached; the source itself has nothing to prepare. */
	public boolean attachToDMS() {
		return true;
	}

	public void detachFromDMS() {
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getNumChannels() {
		return numChannels;
	}

	public void setNumChannels(int numChannels) {
		this.numChannels = numChannels;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}
}
