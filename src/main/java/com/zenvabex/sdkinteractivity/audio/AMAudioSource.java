/*
 * Feeds microphone audio to the DMS library by binding to AMAudioService. start only binds. When
 * the connection arrives, a service with no recording thread gets a 16000 Hz mono configuration, a
 * listener that forwards chunks to DMSManager, and a recording start. A service that is
 * initialized or stopped is only told to record again. stop unbinds and releases the recording
 * thread, and the format accessors pass straight to the DMS base class.
 */
package com.zenvabex.sdkinteractivity.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zenvabex.sdkinteractivity.audio.AMAudioService.AudioServiceClientBinder;
import com.digimarc.dms.DMSIAudioSource;

/**
 * 
 * Class to get the audio input and process it.
 *
 */
public class AMAudioSource extends DMSIAudioSource {
	
	private static final String logTag = "AMAudioSource";
	AudioServiceClientBinder audioBinder;
	AMAudioServiceListener audioListener;
	/**
	 * The only rate offered to the service; if 16000 Hz is unsupported, initialize returns false
	 * and nothing records.
	 */
	int sampleRate = 16000;
	
	/**
	 * Reported by isFailed and set only by start.
	 */
	private boolean failed = false;
	/**
	 * Lets stop call unbindService only after a bind that succeeded.
	 */
	private boolean bound = false;
	
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	Log.i(logTag, "Service is disconnected");
	        // Clearing the binder makes a later stop skip release.
	        audioBinder = null;

	    }

	    @Override
	    public void onServiceConnected(ComponentName className,IBinder service) {
	    	audioBinder = (AudioServiceClientBinder) service;	   
	    	
			Log.i(logTag, "Service has been connected in state: " + audioBinder.getAudioState().name());
			// RECORDING and the other states need no action.
			switch (audioBinder.getAudioState()) {
			
			case UNINITIALIZED:
				
				// The second argument scales the buffer to sampleRate*2 bytes, one second of
				// 16-bit mono audio.
				AMAudioConfiguration configuration = new AMAudioConfiguration(1,1); // Mono channel
				configuration.setSampleRates(new int[]{sampleRate});
				configuration.preferredSampleRate(sampleRate);
				
				// When validation fails, no listener is added, nothing records, and failed stays
				// false.
				if (audioBinder.initialize(configuration)) {
					
					// Built from the validated configuration, so its chunk size follows the sample
					// rate that was chosen.
					audioListener = new AMAudioServiceListener(configuration);
					audioBinder.addListener(audioListener);
					
					audioBinder.startRecording();					
				}
				break;
				
			case INITIALIZED:
				
				audioBinder.startRecording();
			    
				break;
				
			case STOPPED:
				
				audioBinder.startRecording();
				
				break;

			default:
				break;
			}
	    	
	    }
	};
	
	/**
	 * Only binds. Recording starts later in onServiceConnected; a bind that fails or throws sets
	 * failed.
	 */
	@Override
	public void start() {

		try {
			Intent	intent = new Intent(mAppContext, AMAudioService.class);
			bound = mAppContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			failed = !bound;
		}
		catch (Throwable e) {			
			failed = true;
			Log.e(logTag, "Error opening audio capture", e);
		}
	}
	
	@Override
	public void stop() {
		
		// Unbinding happens whenever bound, connected or not; releasing afterwards drops the thread,
		// so the next connection sees UNINITIALIZED.
		if (serviceConnection != null && bound) {
			mAppContext.unbindService(serviceConnection);
			bound = false;
		}
		
		if (audioBinder != null){
			audioBinder.release();
			audioBinder = null;
		}
		Log.v(logTag, "stop--");
	}

	public boolean isFailed() {
		return failed;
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
	public int getSampleRate() {
		return super.getSampleRate();
	}
	
	@Override
	public void setSampleRate(int sampleRate) {
		super.setSampleRate(sampleRate);
	}
	
	@Override
	public int getNumChannels() {
		return super.getNumChannels();
	}
	
	@Override
	public void setNumChannels(int numChannels) {
		super.setNumChannels(numChannels);
	}
	
	@Override
	public int getBitsPerSample() {
		 return super.getBitsPerSample();
	}
	
	@Override
	public void setBitsPerSample(int bitsPerSample) {
		super.setBitsPerSample(bitsPerSample);
	}
}
