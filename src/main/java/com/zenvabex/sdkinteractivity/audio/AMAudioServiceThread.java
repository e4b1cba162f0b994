/*
 * Records microphone audio on its own thread and hands each chunk to the listeners. A volatile
 * state field drives the loop. Callers only move the state: startRecording from INITIALIZED or
 * STOPPED to RECORD, stopRecording from RECORDING to STOP, and release to UNINITIALIZED. The loop
 * does the AudioRecord work, creating the recorder on one RECORD pass and starting it on the next.
 * Reads fill a reused buffer chunk by chunk; listeners receive the shared array with the chunk's
 * offset and length. The loop runs until interrupted, then sets the state to DESTROYED.
 */
package com.zenvabex.sdkinteractivity.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zenvabex.sdkinteractivity.audio.AMAudioService.DMS_AudioState;

import java.util.List;

/**
 * 
 * Thread that records audio and passes the buffer data to the listeners
 *
 */
public class AMAudioServiceThread extends Thread {
	
	private static final String logTag = "DMSAudioServiceThread";
	
	AudioRecord audioRecord;
	AMAudioConfiguration configuration;
	
	/**
	 * volatile so the loop sees state changes made by callers on other threads.
	 */
	private volatile DMS_AudioState audioState = DMS_AudioState.UNINITIALIZED;
	
	List<AMAudioServiceListenerBase> listeners;

	public AMAudioServiceThread(AMAudioConfiguration configuration, List<AMAudioServiceListenerBase> listeners)
	{	
		this.configuration = configuration;

		// Starts as INITIALIZED, so the loop idles in 200 ms sleeps until startRecording moves it
		// to RECORD.
		setAudioState(DMS_AudioState.INITIALIZED);
		
		this.listeners = listeners;
	}


	/**
	 * An interrupt during the sleep is kept, so that the loop ends.
	 */
	final void sleepThread(long time)
	{
		try {
			sleep(time);
		} catch (InterruptedException e) {
			interrupt();
		}
	}

	private Runnable worker = new Runnable()
	{
		@Override
		public void run()
		{		
	        // Raises this thread to Android's audio scheduling priority.
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
	        Thread.currentThread().setName(logTag);
	        
	        // Sized from the configuration; chunks of getPeriodicNotificationSize bytes are
	        // written into it one after another.
	        byte[] buffer = new byte[configuration.getBufferSize()];

	        int chunkSize = configuration.getPeriodicNotificationSize();
	        int offset = 0;

	        while(!Thread.interrupted()) {

	        	switch (getAudioState()) {
	        	case INITIALIZED:
	        		sleepThread(200);
	        		break; // Don't record until state is record again	        		
	        		
	        	case RECORD:
	        			
	        		if (audioRecord == null)
	        		{
	        			// The first RECORD pass only creates the recorder; the state stays RECORD,
	        			// so the next pass starts it.
	        			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
	        					configuration.getSampleRate(), 
	        					configuration.getChannels(), 
	        					AudioFormat.ENCODING_PCM_16BIT, 
	        					configuration.getBufferSize());
	        				
	        		}
	        		else
	        		{	        				
	        			try {
	        				audioRecord.startRecording();
	        			}
	        			catch (IllegalStateException e)
	        			{
	        				Log.e(logTag, "Couldn't get AudioRecord instance");
	        				// The state stays RECORD, so the start is tried again on the next
	        				// pass, after a pause.
	        				sleepThread(200);
	        				break;
	        			}
	        				
	        			setAudioState(DMS_AudioState.RECORDING);
	        		}
	        				        			
	        		break;
	        	case STOPPED:
	        		sleepThread(200);
	        		break;
	        			
	        	case RECORDING:
	        			
	        		// Fills the next chunk of the shared buffer from the recorder.
	        		audioRecord.read(buffer, offset, chunkSize);
	        			
		        	// Holds the list's lock, which a Collections.synchronizedList also uses for
		        	// add and remove, while each listener gets the chunk.
		        	synchronized (listeners) {
						for(int i=0; i<listeners.size();i++){
							// Null entries are skipped.
							if(listeners.get(i)!=null){
			        			listeners.get(i).onUpdateBuffer(buffer, offset, chunkSize);
							}
						}
					}
	        				        				
	        		// With the 16000 Hz mono setup and a minimum buffer under 32000 bytes, the
	        		// buffer is 32000 and the chunk 4000, so offsets run 0, 4000, through 28000
	        		// and then wrap to 0.
	        		offset += chunkSize;
	        		if (offset >= buffer.length)
	        			offset = 0;
	        			
	        		break;
	        			
	        	case STOP:
	        			
	        		try
	        		{
	        			audioRecord.stop();
	        		}
	        		catch (IllegalStateException e)
	        		{
	        			// A failed stop leaves UNINITIALIZED, a state startRecording will not
	        			// restart from.
	        			setAudioState(DMS_AudioState.UNINITIALIZED);
	        			break;
	        		}
	        			
	        		setAudioState(DMS_AudioState.STOPPED);
	        			
	        		break;

	        	default:
	        		break;
	        	}
	        }//while loop

	        // Reached once an interrupt ends the loop.
	        setAudioState(DMS_AudioState.DESTROYED);
		}
	};

	public DMS_AudioState getAudioState()
	{
		synchronized(audioState)	
		{
			return audioState;
		}
	}

	final void setAudioState(DMS_AudioState state)
	{
		synchronized(audioState)	
		{
			audioState = state;
		}

	}

	public void startRecording()
	{
		DMS_AudioState state = getAudioState();
		// Any other state, such as RECORDING or UNINITIALIZED, leaves this call without effect.
		if (state == DMS_AudioState.STOPPED || state == DMS_AudioState.INITIALIZED) {
			setAudioState(DMS_AudioState.RECORD);
			
		}
	}

	/**
	 * Requests the recording to stop if it is running.
	 */
	public void stopRecording()
	{
		if (getAudioState() == DMS_AudioState.RECORDING) {
			setAudioState(DMS_AudioState.STOP);
			
		}
	}

	/**
	 * Release audio resources.
	 * 
	 */
	public void release() {
		// The state is set before the interrupt, so the loop stops recording before it ends.
		setAudioState(DMS_AudioState.UNINITIALIZED);

		try
		{
			// The interrupt ends the loop after its current pass, while the recorder is stopped
			// and freed here on the caller's thread.
			interrupt();

			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
			}
		}
		catch (IllegalStateException e)
		{
			
		}
		
	}

	@Override
	public void run() {
		// No Runnable was passed to the constructor, so Thread.run does nothing and the loop runs
		// in worker.
		super.run();
		worker.run();
	}
	
}
