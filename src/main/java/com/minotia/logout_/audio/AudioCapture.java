/*
 * The thread is stopped with interrupt(), which is checked only between reads, so capture ends
 * once the read in progress returns. Setup keeps a fixed order: buffer size, recorder, detector
 * parameters and initialization, and only then recording.
 */
package com.minotia.logout_.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ellenia.syncnow.AwmSyncDetector;
import com.ellenia.syncnow.AwmSyncDetectorListener;

/**
 * The microphone thread of the SyncNow detector: records 16-bit mono PCM at 44.1 kHz and pushes
 * it to the detector until the thread is interrupted. A recorder or detector that does not start,
 * or a failed read, is reported to the listener as an alarm.
 */
public class AudioCapture extends Thread {

	private static final String TAG = "SyncNow/AudioCapture";
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNELS = 1;

	private AwmSyncDetector mDetector;
	private AwmSyncDetectorListener mListener;

	public AudioCapture(AwmSyncDetector detector, AwmSyncDetectorListener listener) {
		mDetector = detector;
		mListener = listener;
	}

	@Override
	public void run() {
		// The platform's minimum buffer in bytes serves as both read size and detector frame size;
		// an error code is negative and fails the check below. For example, 3584 bytes hold 1792
		// 16-bit samples, about 40.6 ms at 44100 Hz.
		int frameSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (frameSize <= 0) {
			alarm(AwmSyncDetectorListener.AlarmEventCode.ERROR_INIT_PROCESS, "No recorder for " + SAMPLE_RATE + " Hz");
			return;
		}
		// The recorder's own buffer is four reads deep, giving the thread slack between reads.
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, frameSize * 4);
		try {
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				alarm(AwmSyncDetectorListener.AlarmEventCode.ERROR_INIT_PROCESS, "Microphone not available");
				return;
			}
			if (!mDetector.setAudioParameters(SAMPLE_RATE, CHANNELS, AudioFormat.ENCODING_PCM_16BIT, frameSize)
					|| !mDetector.initialize()) {
				alarm(AwmSyncDetectorListener.AlarmEventCode.ERROR_INIT_PROCESS, "Detector not initialized");
				return;
			}
			byte[] buffer = new byte[frameSize];
			recorder.startRecording();
			while (!isInterrupted()) {
				int read = recorder.read(buffer, 0, buffer.length);
				// A zero-length read is still pushed; only a negative code ends capture.
				if (read < 0) {
					alarm(AwmSyncDetectorListener.AlarmEventCode.ERROR_DURING_PROCESS, "Microphone read failed: " + read);
					break;
				}
				mDetector.pushAudioBuffer(buffer, read);
			}
			// The early returns skip stop, since recording never began; release in finally always
			// runs.
			recorder.stop();
		} finally {
			recorder.release();
		}
	}

	/**
	 * Runs on the capture thread, so onAlarm is called off the UI thread.
	 */
	private void alarm(AwmSyncDetectorListener.AlarmEventCode code, String message) {
		Log.e(TAG, message);
		AwmSyncDetectorListener.AlarmEvent event = new AwmSyncDetectorListener.AlarmEvent();
		event.type = AwmSyncDetectorListener.AlarmEventType.TYPE_ERROR;
		event.code = code;
		event.message = message;
		mListener.onAlarm(event);
	}
}
