package com.zenvabex.sdkinteractivity.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.digimarc.dms.DMSManager;

/**
 * 
 * Listener that is notified as the audio service is updated with new sample data.
 *
 */
public class AMAudioServiceListener implements AMAudioServiceListenerBase {
	
	private static final String logTag = "DMSAudioServiceListener";	
	
	private AudioHandler activityHandler;
	private int ringBufferSize;
	private int writeOffset;
	private byte[] ringBuffer;
	private int notificationBytes;
	private byte[] notificationBuffer;
	private AMAudioConfiguration configuration;
	DMSManager dmsManager;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that runs the constructor.
	 * DMSManager gets the buffers on that thread.
	 */
	private final class AudioHandler extends Handler {
		
		public static final int MSG_AUDIO_BUFFER			= 3;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == MSG_AUDIO_BUFFER) {
				Bundle bundle = msg.getData();
				byte[] audioData = bundle.getByteArray("audio");
				AMAudioServiceListener.this.dmsManager.incomingAudioBufferBytes(audioData, audioData.length);
								
			}
		}
	}

	public AMAudioServiceListener(AMAudioConfiguration configuration) {
		activityHandler = new AudioHandler();
		this.configuration = configuration;
		
		// Bytes per period: 16000 Hz × 0.125 s × 2 bytes = 4000.
		notificationBytes = (int)(configuration.getSampleRate() * configuration.getPeriodicNotificationSecs() * 2);		
		notificationBuffer = new byte[notificationBytes];
		
		// Make our ring buffer a bit large just to lessen chance of overrun
		ringBufferSize = 2*notificationBytes;
		ringBuffer = new byte[ringBufferSize];
		
		writeOffset = 0;
		
		dmsManager = DMSManager.getInstance();
	}

	
	@Override
	public void onUpdateBuffer(byte[] buffer, int offset, int len) {
		System.arraycopy(buffer, offset, ringBuffer, writeOffset, len);

		writeOffset += len;
		
		if (writeOffset >= notificationBytes) {
			
			notificationBuffer = new byte[notificationBytes];
			System.arraycopy(ringBuffer, 0, notificationBuffer, 0, notificationBytes);
			
			// Preserve any data after the notification period in the ring buffer
			if (writeOffset > notificationBytes)
				System.arraycopy(ringBuffer, notificationBytes, ringBuffer, 0, writeOffset - notificationBytes);
			
			writeOffset -= notificationBytes;
			
			Message message = activityHandler.obtainMessage(AudioHandler.MSG_AUDIO_BUFFER);
			Bundle b = new Bundle();
			// Every message carries an array of its own, so the next period can't change it.
			b.putByteArray("audio", notificationBuffer);

			message.setData(b);
			activityHandler.sendMessage(message);
		}
		
	}
	
	public void setActivityHandler(AudioHandler activityHandler) {
		
		this.activityHandler = activityHandler;		
	}
	
	/**
	 * The handler is cleared whatever handler is passed.
	 */
	public void removeActivityHandler(AudioHandler activityHandler) {
		
		this.activityHandler = null;
	}
	
	
}
