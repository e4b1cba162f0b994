// Stand-in for the proprietary Digimarc DMS SDK's DMSIListener (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

/** What a DMS session reports. The stand-in detects nothing, so only a test calls the detection methods. */
public interface DMSIListener {

	void onError(int error);

	void onStatus(int status);

	void onWarning(int warning);

	void onAudioWatermarkDetected(DMSMessage message);

	void onImageWatermarkDetected(DMSMessage message);

	void onImageBarcodeDetected(DMSMessage message);

	void onImageQRCodeDetected(DMSMessage message);
}
