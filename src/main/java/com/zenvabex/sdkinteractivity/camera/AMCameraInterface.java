/*
 * Callbacks for when camera setup starts and for a missing camera.
 */
package com.zenvabex.sdkinteractivity.camera;

public interface AMCameraInterface {
	
	public void initializingCamera();
	public void failStartCamera();
}
