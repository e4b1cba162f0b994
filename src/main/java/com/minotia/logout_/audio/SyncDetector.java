/*
 * Wraps the SyncNow detector library. The constructor records the listener, the identifier and
 * time-stamp bit counts and a license. startDetection creates a detector, applies the license and
 * the parameter set that the license type calls for, then starts an AudioCapture thread.
 * stopDetection stops that thread before destroying the detector. The listener and bit counts are
 * static, so the most recently constructed instance sets them for every instance. stopDetection
 * should run before startDetection is called again, because a start overwrites mDetector and
 * mAudioThread.
 */
package com.minotia.logout_.audio;

import android.util.Log;

import com.ellenia.syncnow.AwmSyncDetector;
import com.ellenia.syncnow.AwmSyncDetectorFactory;
import com.ellenia.syncnow.AwmSyncDetectorListener;
import com.minotia.logout_.InterAppTionSDK;

public class SyncDetector {
	public SyncDetector(AwmSyncDetectorListener listener, int payloadId, int timeStamp, String license)
	{
		mlistener = listener;
		mInstance = this;

		// Update settings
		mNumIdentifierBits = payloadId;
		mNumTimeStampBits = timeStamp;
		mLicense = license;

		Log.d(TAG, "Id: "+mNumIdentifierBits);
		Log.d(TAG, "TimeStamp: "+mNumTimeStampBits);
		Log.d(TAG, "license: "+mLicense);
	}

	private static final String TAG = "SyncNow/Main";

	static int mNumIdentifierBits = 0;
	static int mNumTimeStampBits  = 0;
	static boolean mTimeStampLoop = false;
	static String mVersionText = null;

	private static SyncDetector mInstance = null;

	private static AwmSyncDetectorListener mlistener = null;

	private static final boolean VERBOSE = false;

	static final int SCROLL_UI_SIZE_BUFFER_MESSAGE = 8192;

	private String	mLicense = "";
	
	
	/**
	 * Resets time-stamp looping to false and overwrites the bit counts and license; it always
	 * returns true.
	 */
	private boolean updateSettings(int payloadId, int timeStamp, String license)
	{
		boolean retCode = true;
		mTimeStampLoop = false;

		mNumIdentifierBits = payloadId;
		mNumTimeStampBits  = timeStamp;
		mLicense 		   = license;

		return retCode;
	}


	// --- SYNCNOW RELATED FUNCTIONS ---
	AwmSyncDetector mDetector = null;
	public Thread mAudioThread = null;

	public synchronized boolean startDetection()
	{
		AwmSyncDetector.SdkDetectorType licenseRetCode = AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_ERROR;
		boolean retCode = false;

		mDetector = AwmSyncDetectorFactory.createAwmSyncDetector(InterAppTionSDK.getContext());
		if (mDetector != null)
		{
			mDetector.setListener(mlistener);

			// The license's return value selects the detector type, and so which parameter set
			// follows.
			licenseRetCode = mDetector.setLicense(mLicense);

			if (AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_ERROR == licenseRetCode)
			{
                Log.e(TAG, "Error starting detection");
			}
			else
			{
				if (AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_SYNCNOW == licenseRetCode)
				{
					AwmSyncDetector.DetectorParameters parameters = new AwmSyncDetector.DetectorParameters();
					parameters.mNumIdentifierBits = mNumIdentifierBits;
					parameters.mNumTimeStampBits = mNumTimeStampBits;
					parameters.mMode = 2;
					parameters.mTimeStampLoop = mTimeStampLoop;

					if (false == mDetector.setDetectorParameters(parameters))
					{
						Log.e(TAG, "Error starting detection");
						return retCode;
					}
				} else if (AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_SNAP == licenseRetCode) {
					// The snap type takes no bit counts, only the mode and the loop flag.
					AwmSyncDetector.SnapDetectorParameters parameters = new AwmSyncDetector.SnapDetectorParameters();
					parameters.mMode = 2;
					parameters.mTimeStampLoop = mTimeStampLoop;

					if (false == mDetector.setSnapDetectorParameters(parameters))
					{
                        Log.e(TAG, "Error starting detection");
						return retCode;
					}
				}
				else
				{
                    Log.e("Main::startDetector", "## unknown return code from setLicense()");
					return retCode;
				}

				// Force audio recording in a thread with high priority
				mAudioThread = new AudioCapture(mDetector, mlistener);
				mAudioThread.setPriority(Thread.MAX_PRIORITY);

				mAudioThread.start();
				retCode = true;
			}
		}

		return retCode;
	}


	public synchronized void stopDetection()
	{
		// destroyAudio always returns null, so this clears the reference; it waits for the capture
		// thread to end first, so the detector is not destroyed while that thread still holds it.
		mAudioThread = destroyAudio();

		AwmSyncDetectorFactory.destroy(mDetector);
		mDetector = null;
		return;
	}


	private synchronized Thread destroyAudio()
	{
		// Stop thread
		if (null != mAudioThread)
		{
			mAudioThread.interrupt();

			// join is non-blocking if thread is dead (already stopped)
			if ((null != mAudioThread) && (mAudioThread.isAlive()))
			{
				try
				{
					// If the calling thread is interrupted while waiting, the wait ends early and
					// the reference is still cleared below.
					mAudioThread.join();
				}
				catch (InterruptedException ex)
				{
				}
			}
			mAudioThread = null;
		}
		return mAudioThread;
	}

}
