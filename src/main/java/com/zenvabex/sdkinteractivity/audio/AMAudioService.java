package com.zenvabex.sdkinteractivity.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Main audio service
 *
 */
public class AMAudioService extends Service {

	private static final String logTag = "DMSAudioService";

	/**
	 * Callers request RECORD or STOP; the thread moves to RECORDING or STOPPED.
	 */
	public enum DMS_AudioState {

		UNINITIALIZED,
		INITIALIZED,
		RECORD,
		RECORDING,
		STOP,
		STOPPED,
		DESTROY,
		DESTROYED

	}

	private AMAudioServiceThread audioThread;
	private AMAudioConfiguration configuration;
	private List<AMAudioServiceListenerBase> listeners;
	/**
	 * One binder is created in the constructor and shared by all clients.
	 */
	private final IBinder binder;

	/**
	 * Binder handed to the clients of the service.
	 */
	public class AudioServiceClientBinder extends Binder {

		public AudioServiceClientBinder() {
			super();
		}

		/**
		 * Returns the current state of the audio recording 
		 * @return the state of the recording thread, or UNINITIALIZED if there is none
		 */
		public DMS_AudioState getAudioState() {
			if (audioThread != null)
				return audioThread.getAudioState();

			return DMS_AudioState.UNINITIALIZED;

		}

		/**
		 * Validates the configuration and, if it is supported by the mobile
		 * platform, starts the recording thread with it.
		 * 
		 * @param config Configuration reflecting desired channels and sample rates
		 * @return true if the configuration is valid and the thread was started
		 * 
		 */
		public boolean initialize(AMAudioConfiguration config) {
			// When validation fails, nothing is stored and no thread starts. Each success releases
			// the thread there was and starts a new one.
			if (config.validateSettings()) {
				configuration = config;
				release();
				startThread();
				return true;
			}
			else
				return false;
		}

		/**
		 * Starts recording, creating the recording thread if needed.
		 */
		public void startRecording() {
			// The thread may have been created and released previously
			if (audioThread == null)
				startThread();

			audioThread.startRecording();
		}

		/**
		 * Notifies the audio service that you want to stop recording. 
		 */
		public void stopRecording() {
			// A thread must exist here; after release audioThread is null.
			audioThread.stopRecording();		
		}

		/**
		 * Releases the recording thread and its audio resources.
		 */
		public void release() {
			// The reference is dropped so that startRecording and getAudioState see no thread.
			if (audioThread != null) {
				audioThread.release();
				audioThread = null;
			}
		}

		/**
		 * Adds a listener for processing of the audio buffer
		 * @param listener
		 */
		public void addListener(AMAudioServiceListenerBase listener) {
			listeners.add(listener);			
		}

		/**
		 * Removes a listener that has previously been added by calling addListener.
		 * 
		 * @param listener
		 */
		public void removeListener(AMAudioServiceListenerBase listener) {
			listeners.remove(listener);			
		}

	}

	public AMAudioService() {
		// A synchronized list, because the recording thread iterates it under its lock while
		// clients add and remove from other threads.
		listeners = Collections.synchronizedList(new ArrayList<AMAudioServiceListenerBase>());
		binder = new AudioServiceClientBinder();
	}

	private void startThread() {
		audioThread = new AMAudioServiceThread(configuration, listeners);
		audioThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
