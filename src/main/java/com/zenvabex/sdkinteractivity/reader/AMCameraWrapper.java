package com.zenvabex.sdkinteractivity.reader;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.zenvabex.sdkinteractivity.R;

import java.io.IOException;
import java.util.List;

/**
 * The open back camera, one at a time: its preview frames go to an AMPreviewCallback through two
 * callback buffers, and its focus is driven by AMToggleFocusTask and AMFocusHandler.
 */
public class AMCameraWrapper {

	private static AMCameraWrapper instance = null;

	private Camera camera;
	private int sensorOrientation;
	private Handler focusHandler;
	private AMToggleFocusTask toggleFocusTask = null;

	private AMCameraWrapper(Camera camera, int sensorOrientation, Handler focusHandler) {
		this.camera = camera;
		this.sensorOrientation = sensorOrientation;
		this.focusHandler = focusHandler;
	}

	/**
	 * The open camera, or null when none is open.
	 */
	public static AMCameraWrapper get() {
		return instance;
	}

	/**
	 * Opens the first back camera and starts its preview on the holder, turned to the screen's
	 * rotation; null when the device has no back camera.
	 */
	static AMCameraWrapper open(SurfaceHolder holder, AMPreviewCallback previewCallback, Handler focusHandler, int rotation) throws IOException {
		close();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				instance = new AMCameraWrapper(Camera.open(id), info.orientation, focusHandler);
				instance.startPreview(holder, previewCallback, rotation);
				return instance;
			}
		}
		return null;
	}

	private void startPreview(SurfaceHolder holder, AMPreviewCallback previewCallback, int rotation) throws IOException {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		int format = parameters.getPreviewFormat();
		previewCallback.setPreviewData(format, size);
		camera.setPreviewDisplay(holder);
		setRotationToMatchScreen(0, 0, rotation);
		for (int i = 0; i < 2; i++) {
			camera.addCallbackBuffer(new byte[size.width * size.height * ImageFormat.getBitsPerPixel(format) / 8]);
		}
		camera.setPreviewCallbackWithBuffer(previewCallback);
		camera.startPreview();
		SetFocusMode("continuous-picture");
	}

	/**
	 * Stops the preview and the focus task and releases the camera.
	 */
	static void close() {
		if (instance != null) {
			instance.KillToggleFocusTask();
			instance.focusHandler.removeMessages(R.id.autofocus_message);
			instance.camera.setPreviewCallbackWithBuffer(null);
			instance.camera.stopPreview();
			instance.camera.release();
			instance = null;
		}
	}

	public void KillToggleFocusTask() {
		if (toggleFocusTask != null) {
			toggleFocusTask.cancel(true);
			toggleFocusTask = null;
		}
	}

	/**
	 * Runs on the pool, so that its five second wait holds up no other task.
	 */
	public void StartToggleFocusTask() {
		if (toggleFocusTask == null) {
			toggleFocusTask = new AMToggleFocusTask();
			toggleFocusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void ClearToggleFocusTask() {
		toggleFocusTask = null;
	}

	/**
	 * Modes the camera does not support are ignored.
	 */
	public void SetFocusMode(String mode) {
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes != null && modes.contains(mode)) {
			parameters.setFocusMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * In macro mode, which focuses once, focusing is asked again two seconds after each pass;
	 * continuous modes keep focusing by themselves.
	 */
	public void TriggerAutoFocus() {
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if ("macro".equals(camera.getParameters().getFocusMode())) {
					focusHandler.sendEmptyMessageDelayed(R.id.autofocus_message, 2000);
				}
			}
		});
	}

	/**
	 * Gives a preview buffer back to the camera once the decoder is done with it.
	 */
	public void bufferUseComplete(byte[] data) {
		camera.addCallbackBuffer(data);
	}

	/**
	 * Turns the preview to the screen's rotation (Surface.ROTATION_*); the preview keeps the
	 * camera's own size, whatever the screen's width and height.
	 */
	public void setRotationToMatchScreen(int width, int height, int rotation) {
		camera.setDisplayOrientation((sensorOrientation - rotation * 90 + 360) % 360);
	}
}
