package com.zenvabex.sdkinteractivity.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

/**
 * 
 * Class to auto-configure the audio
 *
 */
public class AMAudioConfiguration {

	private static final String logTag = "AudioConfiguration";
	private int requestedChannels;
	private int[] requestedSampleRates;
	private int bufferLength;

	/**
	 * Default priority order: 16000 is tried first.
	 */
	int[] sampleRates = new int[]{16000, 8000, 11025, 22050, 44100, 48000};

	// Following fields will be available after validateSettings is called
	int sampleRate = 0;
	int minBufferSize = 0;
	int channels = 0;
	int bufferSize;
	int periodicNotificationSize;
	/**
	 * The same value is a fraction of bufferSize and is also returned by
	 * getPeriodicNotificationSecs.
	 */
	final float notificationFraction = 0.125f;

	/**
	 * Creates a configuration object for audio capture. validateSettings must
	 * then be called to check support for requested sample rate 
	 * The first sample rate supported by the hardware will be used. 
	 * 
	 * @param channels The number of channels - 1 for mono, otherwise stereo
	 */
	public AMAudioConfiguration(int channels,int bufferLength) {
		requestedChannels = channels;
		requestedSampleRates = sampleRates;
		this.bufferLength  = bufferLength;
	}

	/**
	 * Creates a configuration object for audio capture. validateSettings must
	 * then be called to check support for the desired configuration 
	 * The first sample rate supported by the hardware in the list will 
	 * be used. 
	 * 
	 * @param desiredSampleRates A prioritized list of desired sample rates
	 * @param channels The number of channels - 1 for mono, otherwise stereo
	 */
	public AMAudioConfiguration(int[] desiredSampleRates, int channels,int bufferLength) {
		requestedSampleRates = desiredSampleRates;
		requestedChannels = channels;
		this.bufferLength = bufferLength;
	}

	public void setSampleRates(int[] desiredSampleRates) {
		requestedSampleRates = desiredSampleRates;
	}

	/**
	 * A successful validateSettings overwrites this value with the rate it picks.
	 */
	public void preferredSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * This method called after creating AMAudioConfiguration instance and before
	 * using it in call to AMAudioService.AudioServiceClientBinder.initialize
	 * 
	 * @return true if requested configuration is supported
	 */
	public boolean validateSettings() {
		boolean valid = false;

		int channelConfig;

		if (requestedChannels == 1)
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
		else
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;

		for (int i = 0; i < requestedSampleRates.length; i++) {
			int bufSize = AudioRecord.getMinBufferSize(requestedSampleRates[i], channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			if (bufSize == AudioRecord.ERROR) {
				Log.e(logTag, "Call to getMinBufferSize failed");
				break;
			}
			else if (bufSize != AudioRecord.ERROR_BAD_VALUE) {
				minBufferSize = bufSize;
				sampleRate = requestedSampleRates[i];
				channels = channelConfig;
				// Two bytes per 16-bit sample: 16000 Hz and bufferLength 1 give 32000 bytes,
				// unless the hardware minimum is larger.
				if(minBufferSize<sampleRate*2*bufferLength){
					bufferSize = sampleRate*2*bufferLength;
				}else{
					bufferSize=minBufferSize;
				}
				//0.125
				if(notificationFraction>bufferLength){
					periodicNotificationSize = bufferLength;	
				}else{
					periodicNotificationSize = (int)(bufferSize * notificationFraction);	
				}
				Log.i(logTag,"notification size is: "+periodicNotificationSize);
				valid = true;
				break;
			}
		}
		return valid;
	}

	public int getChannels() {
		return channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getMinBufferSize() {
		return minBufferSize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getPeriodicNotificationSize() {
		return periodicNotificationSize;
	}

	public float getPeriodicNotificationSecs() {
		return notificationFraction;
	}
}
