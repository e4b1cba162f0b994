/*
 * Declares the watermark-detector contract that Core implements, with plain parameter and date
 * holders that callers fill and pass in. The integer codes and enum ordinals here line up with how
 * Core maps native results: SdkDetectorType is chosen by index from the license result. A caller
 * sets a listener, license, audio and detector parameters, initializes, pushes audio buffers, and
 * finally releases the detector.
 */
package com.ellenia.syncnow;

public interface AwmSyncDetector {

	static class DetectorParameters {
		/**
		 * Defaults are 8 identifier bits, 16 time-stamp bits and live mode, with looping time
		 * stamps off.
		 */
		public int mNumIdentifierBits = 8;
		public int mNumTimeStampBits = 16;
		public int mMode = MODE_LIVE;
		public boolean mTimeStampLoop = false;

	}

	/**
	 * Has no bit-size fields because Core fixes them at 16 content-id bits and 20 time-stamp bits.
	 */
	static class SnapDetectorParameters {

		public int mMode = MODE_LIVE;
		public boolean mTimeStampLoop = true;

	}


	static class UtcAbsoluteDateAndTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
	}

	String getVersion();

	UtcAbsoluteDateAndTime translateIntoAbsoluteDateAndTime(double timeStamp);

	public static final int MODE_FILE = 1;
	public static final int MODE_LIVE = 2;

	/**
	 * Core picks the constant by ordinal from the native license code (0, 1, 2), so the order must
	 * stay as it is.
	 */
	public static enum SdkDetectorType {
		DETECTOR_TYPE_ERROR, DETECTOR_TYPE_SYNCNOW, DETECTOR_TYPE_SNAP
	}


	boolean setLogFilename(String filename);

	boolean setRecorderFilename(String filename);

	void setListener(AwmSyncDetectorListener listener);



	SdkDetectorType setLicense(String licensefilename);


	boolean setAudioParameters(int samplerate, int channels, int format,
			int framesize);

	boolean initialize();

	AwmSyncDetector release(AwmSyncDetector detector);



	boolean setDetectorParameters(DetectorParameters parameters);

	boolean setSnapDetectorParameters(SnapDetectorParameters parameters);


	boolean pushAudioBuffer(byte[] buffer, int bytesInBuffer);

	boolean getWatermarkPresence();

	boolean resetHistoricDetection();
}
