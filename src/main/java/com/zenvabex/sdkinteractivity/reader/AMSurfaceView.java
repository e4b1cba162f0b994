package com.zenvabex.sdkinteractivity.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The camera preview of the image reader: while its surface exists the back camera feeds the
 * decoder. surfaceCreated and surfaceDestroyed(null) are also how the readers restart and stop
 * the camera.
 */
public class AMSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String logTag = "AMSdk_SurfaceView";
	private AMPreviewCallback previewCallback = new AMPreviewCallback();
	private AMFocusHandler focusHandler;

	public AMSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		focusHandler = new AMFocusHandler(this);
		getHolder().addCallback(this);
	}

	/**
	 * Opens the camera unless it is open already.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (AMCameraWrapper.get() == null) {
			try {
				if (AMCameraWrapper.open(holder, previewCallback, focusHandler, getRotation(getContext())) == null) {
					Log.e(logTag, "No back camera");
				}
			} catch (Exception e) {
				Log.e(logTag, "Failed to start the camera", e);
				AMCameraWrapper.close();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AMCameraWrapper camera = AMCameraWrapper.get();
		if (camera != null) {
			camera.setRotationToMatchScreen(width, height, getRotation(getContext()));
		}
	}

	/**
	 * Releases the camera; the holder may be null.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AMCameraWrapper.close();
	}

	public void doAutoFocus() {
		AMCameraWrapper camera = AMCameraWrapper.get();
		if (camera != null) {
			camera.TriggerAutoFocus();
		}
	}

	private static int getRotation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
