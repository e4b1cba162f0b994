/*
 * Provides camera reading inside a host activity's container view, for hosts that do not subclass
 * a reader activity. The constructor stores the activity and resolver delegate in static fields
 * inherited from AMReaderManager. startCamera notifies the camera delegate, adds the painter
 * overlay, scan button and logo to the container, then starts the reader. Detected QR codes flow
 * from qrDetected through paintQr to resolveQRPayoff, which opens http or https links in
 * AMWebViewActivity at most once per 2.5 seconds. closeCamera stops the listener and the
 * DMSManager session.
 */
package com.zenvabex.sdkinteractivity.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenvabex.sdkinteractivity.AMReaderManager;
import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMGetInfoDevice;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.digimarc.dms.DMSManager;

import java.net.MalformedURLException;
import java.net.URL;

public class AMCameraManager extends AMReaderManager implements AMReaderCameraInterface{

	private String logTag="AMSdk_AudioManager";
	private AMCameraInterface cameraDelegate;
	
	private View container; // container for start camera dynamic loading
	
	/**
	 * False for 2500 ms after a payoff is accepted; payoffs in that window are dropped.
	 */
	private Boolean payoffReady=true;
	
	public AMCameraManager(Activity activity, View container, AMExtendedResolverInterface resolverDelegate, AMCameraInterface cameraDelegate){
		this.cameraDelegate=cameraDelegate;
		// Static fields written through the class name: a later manager's constructor replaces the
		// activity and resolver delegate for every manager.
		AMCameraManager.activity=activity;
		this.container=container;
		AMCameraManager.resolverDelegate=resolverDelegate;
	}
	
	public void initWithOutCamera() {
		// Set before initiateReaderCamera so this instance is the camera reader delegate once
		// reading begins.
		cameraReaderDelegate=this;
		View painterView = ((Activity) activity).getLayoutInflater().inflate(R.layout.painter, null);
		((ViewGroup) container).addView(painterView);
		
		Button btAction = (Button) painterView.findViewById(R.id.buttonScan);
		btAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do reading functionality MANUAL
				doFuncionalityScan();
			}
		});
		painter=new AMContentCameraPainter((Activity) activity, painterView);
		
		imageLogo = new ImageButton(activity);
		imageLogo.setImageResource(R.drawable.lector_logo);
		imageLogo.setBackgroundDrawable(null);
		// Padding of 12dip --> E.g. p=di*12
		float density=activity.getResources().getDisplayMetrics().density;
		// Example: density 3.0 gives 36 px; the cast drops any fraction.
		int padding = (int) (density*12);
		imageLogo.setPadding(padding, padding, padding, padding);
			
		// These rules only apply if container is a RelativeLayout; they pin the logo to its
		// bottom-right corner.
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
		
		initActionListener(activity);
		initiateReaderCamera();
	}
	
	public void paintQr(String cpmId){
		resolveQRPayoff(cpmId);
	}

	public boolean checkDeviceHasCamera() {
		boolean hasCamera = false;
		// Either failed check calls failStartCamera on the supplied delegate and returns false.
		if (AMGetInfoDevice.deviceHasCamera() == false) {
			cameraDelegate.failStartCamera();
		} else if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			hasCamera = true;
		} else {
			cameraDelegate.failStartCamera();
		}
		return hasCamera;
	}
	
	public void closeCamera(){
		// The listener and DMSManager are fetched again rather than read from fields, so closing
		// does not depend on those fields having been set earlier.
		mActionListener = getActionListener();
		if (mActionListener != null) {
			mActionListener.stop((Activity) activity);
		}
		// Stop Reading Proccess
		dmsMgr = DMSManager.getInstance();
		dmsMgr.stopImageSource();
		dmsMgr.closeSession();
		imageReaderEnabled = false;
	}

	// Opens a QR payoff URL in the web view, ignoring further payoffs for 2.5 seconds
	public void resolveQRPayoff(String qrPayoff){
		if(payoffReady){
			payoffReady=false;
			URL url = null;
			try {
				url = new URL(qrPayoff);
			} catch(MalformedURLException e) {
				url = null;
			}
			// A failed launch is swallowed so the unlock timer below is still posted and the gate
			// reopens.
			try{
             if (url != null && ("http".equalsIgnoreCase(url.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol()))){
            	 	Intent i=new Intent(activity, AMWebViewActivity.class);
            	 	i.putExtra("url", qrPayoff);
    				activity.startActivity(i);
             }
            } catch (Exception e) { }
			// Needs a Looper on the calling thread, because the no-argument Handler uses it.
			new Handler().postDelayed(new Runnable(){
								
				public void run() {
					payoffReady=true;
				}
			}, 2500);
		}
	}
	
	// INIT Camera
	public void startCamera() {
		// startCamera itself runs no camera check; checkDeviceHasCamera is a separate call.
		cameraDelegate.initializingCamera();
		initWithOutCamera();
	}
	
	// ABSTRACTED READERMANAGER CAMERA INTERFACE LISTENERS IMPLEMENTATIONS

	@Override
	public void imageWatermarkDetected() {
		Log.i(logTag, "Image Watermark Detected");
	}

	@Override
	public void barcodeDetected(String cpmId) {
		// Barcodes are only logged; no payoff is opened for them.
		Log.i(logTag, "Barcode Detected with string: "+cpmId);
		
	}

	@Override
	public void qrDetected(String cpmId) {
		Log.i(logTag, "Qr Detected with string: "+cpmId);
		// Routes the QR text through the 2.5-second payoff gate.
		paintQr(cpmId);
	}

}
