package com.digimarc.dms;

import com.digimarc.dms.resolver.Payload;

/**
 * Test helper: reports to the open DMS session what its readers (native code, absent here) would
 * detect, and reads what the session took from its sources.
 */
public final class Detections {

	private Detections() {
	}

	/** An audio watermark carrying the payload, a decimal number. */
	public static void audio(String payload) {
		DMSManager.getInstance().listener.onAudioWatermarkDetected(new DMSMessage(new DMSPayload(payload, new Payload(payload))));
	}

	/** A QR code holding the text. */
	public static void qrCode(String text) {
		DMSManager.getInstance().listener.onImageQRCodeDetected(new DMSMessage(new DMSPayload(text, null)));
	}

	public static long audioBytes() {
		return DMSManager.getInstance().audioBytes;
	}

	public static int imageFrames() {
		return DMSManager.getInstance().imageFrames;
	}

	public static DMSIBase.DMS_PROFILES audioProfile() {
		return DMSManager.getInstance().audioProfile;
	}
}
