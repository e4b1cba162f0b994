/*
 * Records what the SDK's resolver, audio and camera callbacks report in public fields that a test
 * reads after a call, and passes foundService, notFoundService and didFindPayload on to the app's
 * own delegate when one was given. A single instance can serve as all three callbacks, as the
 * camera reader test does.
 */
package com.zenvabex.sdkinteractivity;

import com.zenvabex.sdkinteractivity.audio.AMAudioInterface;
import com.zenvabex.sdkinteractivity.camera.AMCameraInterface;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMResolverSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;

/**
 * A reader's caller in the tests: records what the SDK reports, and hands the resolver's reports
 * on to the app's own delegate when one is given.
 */
public class Resolved implements AMExtendedResolverInterface, AMAudioInterface, AMCameraInterface {

	public AMServiceModel service;
	public AMResolverErrorCode error;
	public AMUpdateOfflineListResponseCode updateFailed;
	public boolean audioFailed, cameraFailed;
	/**
	 * May be null, as in the camera test; each forwarding callback then only records.
	 */
	private final AMExtendedResolverInterface app;

	public Resolved(AMExtendedResolverInterface app) {
		this.app = app;
	}

	@Override
	public void startResolving() {
		// Clearing both at each new resolve keeps an outcome from an earlier read from passing as
		// the current one.
		service = null;
		error = null;
	}

	@Override
	public void foundService(AMServiceModel service, AMResolverSuccessCode code) {
		this.service = service;
		if (app != null) app.foundService(service, code);
	}

	@Override
	public void notFoundService(AMResolverErrorCode error) {
		this.error = error;
		if (app != null) app.notFoundService(error);
	}

	@Override
	public void didFindPayload(Long payload) {
		if (app != null) app.didFindPayload(payload);
	}

	@Override
	public void didUpdateFailed(AMUpdateOfflineListResponseCode code) {
		updateFailed = code;
	}

	@Override
	public void didUpdateSuccess(AMUpdateOfflineListResponseCode code) {
	}

	@Override
	public void didStartReadingProcess() {
	}

	@Override
	public void didFinishReadingProcess() {
	}

	@Override
	public void initializingAudio() {
	}

	@Override
	public void failStartAudio() {
		// Once set, this flag and cameraFailed stay true; nothing here resets them.
		audioFailed = true;
	}

	@Override
	public void initializingCamera() {
	}

	@Override
	public void failStartCamera() {
		cameraFailed = true;
	}
}
