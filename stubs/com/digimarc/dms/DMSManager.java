// Stand-in for the proprietary Digimarc DMS SDK's DMSManager (com.digimarc.dms), written from this
// project's callers in com.zenvabex.sdkinteractivity; only the members they use. The watermark,
// barcode and QR readers are native code that can't be had: this stand-in keeps the configuration,
// the session and its sources, takes the buffers, and detects nothing.
package com.digimarc.dms;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DMS session: which readers the configuration enables, the listener, and the attached image
 * and audio sources with whether each runs.
 */
public class DMSManager {

	private static DMSManager instance;

	private boolean imageReaders = false;
	private boolean audioReaders = false;
	private boolean newDetectionsOnly = true;
	/** Package-private, as the fields below, so that a test in this package can read them. */
	DMSIBase.DMS_PROFILES imageProfile = DMSIBase.DMS_PROFILES.HIGH;
	DMSIBase.DMS_PROFILES audioProfile = DMSIBase.DMS_PROFILES.HIGH;
	/** Audio bytes and image frames taken from the running sources. */
	long audioBytes = 0;
	int imageFrames = 0;

	/** The open session's listener; a test in this package reports a detection through it. */
	DMSIListener listener;
	private DMSIImageSource imageSource;
	private DMSIAudioSource audioSource;
	private boolean imageRunning = false;
	private boolean audioRunning = false;

	private DMSManager() {
	}

	public static synchronized DMSManager getInstance() {
		if (instance == null) {
			instance = new DMSManager();
		}
		return instance;
	}

	/**
	 * Reads a "DMSReadersConfig_V2" configuration; true when it enables (masterEnable 1) at least
	 * one of its ImageReaders or AudioReaders.
	 */
	public synchronized boolean loadReadersConfigFromJSONString(String json) {
		try {
			JSONObject config = new JSONObject(json).getJSONObject("DMSReadersConfig_V2");
			imageReaders = enablesOne(config.optJSONArray("ImageReaders"));
			audioReaders = enablesOne(config.optJSONArray("AudioReaders"));
		} catch (JSONException e) {
			imageReaders = false;
			audioReaders = false;
		}
		return imageReaders || audioReaders;
	}

	private static boolean enablesOne(JSONArray readers) {
		if (readers != null) {
			for (int i = 0; i < readers.length(); i++) {
				JSONObject reader = readers.optJSONObject(i);
				if (reader != null && reader.optInt("masterEnable", 0) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void reportNewDetectionsOnly(boolean newOnly) {
		newDetectionsOnly = newOnly;
	}

	/**
	 * Opens a session on the given sources (either may be null), closing any open one first. Fails
	 * when the loaded configuration has no reader for a given source or a source won't attach. The
	 * audio source gets the application context as mAppContext.
	 */
	public synchronized boolean openSession(Context context, DMSIListener listener, DMSIImageSource imageSource,
			DMSIAudioSource audioSource) {
		closeSession();
		if ((imageSource == null && audioSource == null) || (imageSource != null && !imageReaders)
				|| (audioSource != null && !audioReaders)) {
			return false;
		}
		if (audioSource != null) {
			Context appContext = context.getApplicationContext();
			audioSource.mAppContext = appContext != null ? appContext : context;
			if (!audioSource.attachToDMS()) {
				return false;
			}
		}
		if (imageSource != null && !imageSource.attachToDMS()) {
			if (audioSource != null) {
				audioSource.detachFromDMS();
			}
			return false;
		}
		this.listener = listener;
		this.imageSource = imageSource;
		this.audioSource = audioSource;
		return true;
	}

	public synchronized void startAudioSource() {
		if (audioSource != null && !audioRunning) {
			audioRunning = true;
			audioSource.start();
		}
	}

	public synchronized void stopAudioSource() {
		if (audioSource != null && audioRunning) {
			audioRunning = false;
			audioSource.stop();
		}
	}

	public synchronized void startImageSource() {
		if (imageSource != null && !imageRunning) {
			imageRunning = true;
			imageSource.start();
		}
	}

	public synchronized void stopImageSource() {
		if (imageSource != null && imageRunning) {
			imageRunning = false;
			imageSource.stop();
		}
	}

	/** Stops the running sources, detaches both and forgets the listener. */
	public synchronized void closeSession() {
		stopAudioSource();
		stopImageSource();
		if (audioSource != null) {
			audioSource.detachFromDMS();
		}
		if (imageSource != null) {
			imageSource.detachFromDMS();
		}
		audioSource = null;
		imageSource = null;
		listener = null;
	}

	public synchronized void setImageProfile(DMSIBase.DMS_PROFILES profile) {
		imageProfile = profile;
	}

	public synchronized void setAudioProfile(DMSIBase.DMS_PROFILES profile) {
		audioProfile = profile;
	}

	/** Takes PCM audio from the running audio source; with no decoder here, nothing is ever found in it. */
	public synchronized void incomingAudioBufferBytes(byte[] buffer, int length) {
		if (audioRunning) {
			audioBytes += length;
		}
	}

	/** Takes a camera frame for the running image source; with no decoder here, nothing is ever found in it. */
	public synchronized void incomingImageBuffer(byte[] buffer, int width, int height) {
		if (imageRunning) {
			imageFrames++;
		}
	}
}
