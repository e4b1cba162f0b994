package com.zenvabex.sdkinteractivity.example;

import android.os.Bundle;
import android.util.Log;

import com.zenvabex.sdkinteractivity.audio.AMAudio;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMResolverSuccessCode;

/**
 * Example (README): an app's own audio reader screen, built on the SDK's AMAudio. It hears audio
 * watermarks as soon as it is created and shows the service the portal resolves for one.
 */
public class AudioScreenExample extends AMAudio implements AMResolverInterface {

	private static final String TAG = "AudioScreenExample";
	public AMServiceModel service;
	public boolean audioFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAudio();
	}

	@Override
	protected void onDestroy() {
		closeAudio();
		super.onDestroy();
	}

	// AMAudioInterface

	@Override
	public void initializingAudio() {
		Log.i(TAG, "Listening");
	}

	@Override
	public void failStartAudio() {
		audioFailed = true;
	}

	// AMReaderInterface

	@Override
	public void audioWatermarkDetected() {
		Log.i(TAG, "Audio watermark");
	}

	@Override
	public void imageWatermarkDetected() {
	}

	@Override
	public void barcodeDetected(String cpmID) {
	}

	@Override
	public void qrDetected(String cpmID) {
	}

	// AMResolverInterface

	@Override
	public void startResolving() {
	}

	@Override
	public void foundService(AMServiceModel service, AMResolverSuccessCode successCode) {
		this.service = service;
		try {
			paintService(service);
		} catch (Exception e) {
			// the SDK's free version shows no service
			Log.i(TAG, e.getMessage());
		}
	}

	@Override
	public void notFoundService(AMResolverErrorCode error) {
		Log.i(TAG, "No service: " + error);
	}
}
