/*
 * Runs camera and audio reading together in a host activity's container. It wraps an
 * AMCameraManager, which handles the camera check, closing the camera and QR payoffs. It also
 * wraps the AMAudioManager instance, which is initialised with the audio delegate in the
 * constructor. startCameraAudio registers this object as both audio and camera reader delegate,
 * notifies both delegates, builds the painter overlay, scan button and logo, and starts the
 * combined reader. closeCameraAudio shuts down the listener, then the camera, then audio.
 */
package com.zenvabex.sdkinteractivity.camera.audio;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenvabex.sdkinteractivity.AMReaderManager;
import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.audio.AMAudioInterface;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.audio.AMReaderAudioInterface;
import com.zenvabex.sdkinteractivity.camera.AMCameraInterface;
import com.zenvabex.sdkinteractivity.camera.AMCameraManager;
import com.zenvabex.sdkinteractivity.camera.AMReaderCameraInterface;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;

public class AMCameraAudioManager extends AMReaderManager implements AMReaderAudioInterface, AMReaderCameraInterface {

	private String logTag="AMSdk_CameraAudioManager";

	/**
	 * Built in the constructor, but its startCamera is never run here; it serves the camera check,
	 * closing and QR payoffs.
	 */
	private AMCameraManager cameraManager;
	private AMAudioInterface audioDelegate;
	private AMCameraInterface cameraDelegate;
	
	private AMAudioManager audioManager;
	
	private View container;
	

	public AMCameraAudioManager(Activity activity, View container, AMExtendedResolverInterface resolverDelegate, AMCameraInterface cameraDelegate, AMAudioInterface audioDelegate) {
		this.container=container;
		this.audioDelegate=audioDelegate;
		this.cameraDelegate=cameraDelegate;
		// Static fields shared through AMReaderManager; the nested AMCameraManager constructor
		// writes the same values again.
		AMCameraAudioManager.activity=activity;
		AMCameraAudioManager.resolverDelegate=resolverDelegate;
		cameraManager=new AMCameraManager(activity,container,resolverDelegate,cameraDelegate);
		audioManager=AMAudioManager.getInstance();
		// Audio is initialised at construction, before startCameraAudio, with the same delegate
		// that is later told initializingAudio.
		audioManager.init(audioDelegate);

	}


	public boolean checkDeviceHasCamera() {
		return cameraManager.checkDeviceHasCamera();
	}

	// INIT MAIN READERMANAGER
	public void startCameraAudio(){
		// Both reader delegates are set to this instance before initiateReaderCameraAudio runs.
		audioReaderDelegate=this;
		cameraReaderDelegate=this;
		// Audio is announced before the camera; neither call checks that a camera exists.
		audioDelegate.initializingAudio();
		cameraDelegate.initializingCamera();
		initWithOutCameraButWithAudio();
	}
	
	public void initWithOutCameraButWithAudio(){
		View painterView = ((Activity) activity).getLayoutInflater().inflate(R.layout.painter, null);
		((ViewGroup) container).addView(painterView);
		
		Button btAction = (Button) painterView.findViewById(R.id.buttonScan);
		btAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do reading functionality MANUAL
				doFuncionalityScan();
				// A manual scan starts the image scan first and then audio reading.
				startFuncionalityAudio();
			}
		});
		painter=new AMContentCameraPainter((Activity) activity, painterView);
		
		imageLogo = new ImageButton(activity);
		imageLogo.setImageResource(R.drawable.lector_logo);
		imageLogo.setBackgroundDrawable(null);
		// Padding of 12dip --> E.g. p=di*12
		float density=activity.getResources().getDisplayMetrics().density;
		// Example: density 1.5 gives 18 px.
		int padding = (int) (density*12);
		imageLogo.setPadding(padding, padding, padding, padding);
			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageLogo.setLayoutParams(params);
		
		// The logo is shown only for SDK status 1 or 3, and is otherwise GONE.
		if(AMSdkStatus.getSdkStatus()==1){
			imageLogo.setVisibility(View.VISIBLE);
		}else if(AMSdkStatus.getSdkStatus()==3){
			imageLogo.setVisibility(View.VISIBLE);
		}else{
			imageLogo.setVisibility(View.GONE);
		}
		((ViewGroup) container).addView(imageLogo);
		
		// Sets up the listener before reading starts, so closeCameraAudio has one to stop.
		initActionListener(activity);
		initiateReaderCameraAudio();
	}

	public void closeCameraAudio(){
		mActionListener = getActionListener();
		if (mActionListener != null) {
			mActionListener.stop((Activity) activity);
		}
		// The camera closes before audio; closeCamera also fetches and stops the action listener
		// itself.
		cameraManager.closeCamera();
		audioManager.closeAudio();
	}
	
	// ABSTRACTED READERMANAGER CAMERA INTERFACE LISTENERS IMPLEMENTATIONS
	
	@Override
	public void imageWatermarkDetected() {
		Log.i(logTag, "Image Watermark Detected");		
	}

	@Override
	public void barcodeDetected(String cpmId) {
		// Barcodes are only logged.
		Log.i(logTag, "Barcode Detected with string: "+cpmId);
	}

	@Override
	public void qrDetected(String cpmId) {
		Log.i(logTag, "Qr Detected with string: "+cpmId);
		// Passes through cameraManager, so the 2.5-second payoff gate used is the one held by that
		// manager.
		cameraManager.paintQr(cpmId);
	}
	
	// ABSTRACTED READERMANAGER AUDIO INTERFACE LISTENERS IMPLEMENTATIONS
	@Override
	public void audioWatermarkDetected() {
		Log.i(logTag, "Audio Watermark Detected");		
	}
}
