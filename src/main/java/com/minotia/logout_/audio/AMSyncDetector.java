/*
 * Bridges the audio reader SDK to an AMSyncDetectorListener. The constructor binds the shared
 * AMAudioManager to an activity, registers this object as resolver and starts audio on the UI
 * thread. Each payload the reader reports goes to didFindPayload, which turns payloads inside a
 * fixed window into a time value and passes any other payload through as a content id. Resolved
 * services are painted over the activity's content view. The host activity must forward its
 * onPause, onResume and onDestroy calls here.
 */
package com.minotia.logout_.audio;

import android.app.Activity;
import android.util.Log;

import com.zenvabex.sdkinteractivity.AMReaderManager;
import com.zenvabex.sdkinteractivity.audio.AMAudioInterface;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.reader.AMPrecisionLevel;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMResolverSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;

public class AMSyncDetector implements AMExtendedResolverInterface, AMAudioInterface {

	private AMSyncDetectorListener listener;
	private AMAudioManager readerAudio;
	private int showTime;
	private String TAG = "AMSdk_MyAudio";

	private String concatPayload = "";
	/**
	 * Inclusive bounds of the window tested in didFindPayload; together they span 360 payload
	 * values.
	 */
	private Long startPayload = 16566514L;
	private Long endPayload = 16566873L;

	
	public AMSyncDetector(AMSyncDetectorListener listener, Activity activity) {
		this.listener = listener;
		
		// Audio reader bound to the activity; a resolved service is shown over its content
		readerAudio = AMAudioManager.getInstance();
		readerAudio.setActivity(activity);
		readerAudio.setRootView(activity.findViewById(android.R.id.content));
		
		// Checking updates
		AMReaderManager.checkUpdatePayloads(null);
		AMReaderManager.enableSynchronization(true);
		
		// The resolver is set before the UI-thread task below calls startAudio, so it is in place
		// for the first payloads.
		readerAudio.setResolver(this);
		
		// runOnUiThread runs this at once when the constructor is already on the UI thread,
		// otherwise it queues it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				readerAudio.startAudio();
				// Set precision, on the reader just started
				AMReaderManager.setPrecisionLevel(AMPrecisionLevel.AQ_HIGH_PRECISION);
			}
		});
	}
	
	/*******************************************************************************
	 * 	AMEXTENDEDRESOLVERINTERFACE DELEGATE METHODS
	 */
	
	@Override
	public void startResolving() {
		// Empty
	}
	
	@Override
	public void didFindPayload(Long payload) {
		if(payload >= startPayload && payload <= endPayload) { // VENTANA DE ACTIVACION
			// Offset from startPayload plus one, times 5: startPayload gives 5, startPayload + 11
			// gives 60, and endPayload gives 1800.
			showTime = (((int) (payload - startPayload)) + 1) * 5;
			int hours = showTime / 60; 
			int minutes = showTime % 60;
			// Hours and minutes are not zero-padded, so 60 becomes "1:0"; each entry is prepended,
			// so the newest comes first.
			concatPayload = "" + hours + ":" + minutes + " - " + payload + "\n" + concatPayload;
			listener.AMcheckTimeStamp(showTime);
			
		} else {
			// Payloads outside the window are recorded in the same string and handed on unchanged
			// as content ids.
			concatPayload = " Capitulo: " + payload + "\n" + concatPayload;
			listener.AMcheckContentId(payload);
		}
	}
	
	@Override
	public void didStartReadingProcess() {
		// Empty	
	}
	
	@Override
	public void didFinishReadingProcess() {
		// Empty
	}

	@Override
	public void didUpdateSuccess(AMUpdateOfflineListResponseCode code) {
		switch (code) {
		case AMUpdateProcessUnnecessary:
			break;

		case AMUpdateSuccesfully:
			
			break;

		default:
			break;
		}
	}

	@Override
	public void didUpdateFailed(AMUpdateOfflineListResponseCode code) {
		switch (code) {
		case AMServerError:
			break;

		case AMUnexpectedResponse:
			break;

		default:
			break;
		}
	}
	
	/*******************************************************************************
	 * 	AMAUDIOINTERFACE AND SERVICE RESOLUTION METHODS
	 */
	
	@Override
	public void initializingAudio() {
		Log.i(TAG, "Initializing audio");
	}

	@Override
	public void failStartAudio() {
		Log.i(TAG, "Fail to starting audio");
	}

	@Override
	public void foundService(AMServiceModel service, AMResolverSuccessCode succesCode) {
		Log.i(TAG, "Service resolved: " + succesCode);

		switch (succesCode) {
		case AMResolverSuccess:

			// Painting failures are caught and logged here, so they do not propagate out of the
			// resolver callback.
			try {
				readerAudio.paintService(service);
			} catch (Exception e) {
				Log.i(TAG, "Version SDK: " + e);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void notFoundService(AMResolverErrorCode failedCode) {
		Log.i(TAG, "Service failed: " + failedCode);

		switch (failedCode) {
		case AMResolverErrorRequestsExceeded:
			break;

		default:
			break;
		}
	}
	
	/*******************************************************************************
	 *  LIFECYCLE METHODS
	 */
	
	public void onDestroy() {
		readerAudio.closeAudio();
	}

	public void onResume() {
		readerAudio.onResume();
		// The resolver is set again after the reader resumes, so results from then on come to this
		// object.
		readerAudio.setResolver(this);
	}

	public void onPause() {
		readerAudio.onPause();
	}
}
