/*
 * Runs the camera-based reading screen for an activity that subclasses it. startCamera builds the
 * camera layout with a preview surface, and initWithOutCamera builds a layout without one. Both
 * then add the painter overlay, a manual scan button and a status-dependent logo before starting
 * the reader. QR payoffs go through resolveQRPayoff, which opens http or https links in
 * AMWebViewActivity and drops repeats for 2.5 seconds. The instance acts as its own camera
 * delegate, and closeCamera stops the action listener and the reading session.
 */
package com.zenvabex.sdkinteractivity.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenvabex.sdkinteractivity.AMReader;
import com.zenvabex.sdkinteractivity.AMReaderInterface;
import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.reader.AMSurfaceView;
import com.zenvabex.sdkinteractivity.util.AMGetInfoDevice;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AMCamera extends AMReader implements AMReaderInterface, AMCameraInterface {

	/**
	 * Gate for resolveQRPayoff: false from the moment a payoff is accepted until the 2500 ms timer
	 * sets it back, so payoffs arriving in that window are dropped.
	 */
	private Boolean payoffReady = true;
	private AMCameraInterface cameraDelegate;
	
	private AMSurfaceView cameraView;

	public AMCamera() {
		// Always this instance, so initializingCamera and failStartCamera go to this object's own
		// implementations of AMCameraInterface.
		cameraDelegate = this;
	}

	public void initWithOutCamera() {
		setContentView(R.layout.no_camera);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeCamera);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent and then attached to mainLayout, so the scan button it holds can
		// be found through mainLayout on the next lines.
		View painterView = inflater.inflate(R.layout.painter, null);
		mainLayout.addView(painterView);

		Button btAction = (Button) mainLayout.findViewById(R.id.buttonScan);
		btAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do reading functionality MANUAL
				doFuncionalityScan();
			}
		});
		painter = new AMContentCameraPainter(this, painterView);
		
		imageLogo = new ImageButton(this);
		imageLogo.setImageResource(R.drawable.lector_logo);
		imageLogo.setBackgroundDrawable(null);
		// Padding of 12dip --> E.g. p=di*12
		float density=getResources().getDisplayMetrics().density;
		// The cast truncates: density 2.0 gives 24 px, and density 1.33 gives 15.96 and so 15 px.
		int padding = (int) (density*12);
		imageLogo.setPadding(padding, padding, padding, padding);
			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These rules take effect because mainLayout is a RelativeLayout, and they pin the logo to
		// its bottom-right corner.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageLogo.setLayoutParams(params);
		
		// The logo shows only when the SDK status is 1 or 3; any other value hides it with GONE,
		// so it takes no space.
		if(AMSdkStatus.getSdkStatus()==1){
			imageLogo.setVisibility(View.VISIBLE);
		}else if(AMSdkStatus.getSdkStatus()==3){
			imageLogo.setVisibility(View.VISIBLE);
		}else{
			imageLogo.setVisibility(View.GONE);
		}
		// Added after the painter view so it is drawn on top of it.
		mainLayout.addView(imageLogo);
		
		// Unlike startCamera, no initActionListener call comes before reading starts here.
		initiateReaderCamera();
	}

	public void paintQr(String cpmId){
		resolveQRPayoff(cpmId);
	}

	public boolean checkDeviceHasCamera() {
		boolean hasCamera = false;
		// Returns true only when both AMGetInfoDevice and the package manager report a camera;
		// either failed check calls failStartCamera once and returns false.
		if (AMGetInfoDevice.deviceHasCamera() == false) {
			cameraDelegate.failStartCamera();
		} else if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			hasCamera = true;
		} else {
			cameraDelegate.failStartCamera();
		}
		return hasCamera;
	}
	
	public void closeCamera(){
		// initWithOutCamera does not call initActionListener, so the listener may be null here.
		if (mActionListener != null) {
			mActionListener.stop(this);
		}
		// Stop Reading Proccess
		dmsMgr.stopImageSource();
		dmsMgr.closeSession();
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
			// Launch failures are swallowed so the unlock timer below is still posted; if an
			// exception escaped, payoffReady would stay false and every later payoff would be
			// ignored.
			try{
             if (url != null && ("http".equalsIgnoreCase(url.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol()))){
            	 	Intent i=new Intent(this, AMWebViewActivity.class);
            	 	i.putExtra("url", qrPayoff);
    				startActivity(i);
             }
            } catch (Exception e) { }
			// The no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable(){
								
				public void run() {
					payoffReady=true;
				}
			}, 2500);
		}
	}
	
	// INIT Camera
	public void startCamera() {
		// Set first because cameraView and relativeCamera are looked up in this layout.
		setContentView(R.layout.camera);
		cameraDelegate.initializingCamera();
        cameraView = (AMSurfaceView) findViewById(R.id.cameraView);
        // Hands the preview surface to the reader base class before initiateReaderCamera runs at
        // the end.
        setSurfaceView(cameraView);
        
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeCamera);
		LayoutInflater inflater = getLayoutInflater();
		View painterView = inflater.inflate(R.layout.painter, null);
		mainLayout.addView(painterView);

		Button btAction = (Button) mainLayout.findViewById(R.id.buttonScan);
		btAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do reading functionality MANUAL
				doFuncionalityScan();
			}
		});
		painter = new AMContentCameraPainter(this,painterView);
		
		imageLogo = new ImageButton(this);
		imageLogo.setImageResource(R.drawable.lector_logo);
		imageLogo.setBackgroundDrawable(null);
		// Padding of 12dip --> E.g. p=di*12
		float density=getResources().getDisplayMetrics().density;
		int padding = (int) (density*12);
		imageLogo.setPadding(padding, padding, padding, padding);
			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageLogo.setLayoutParams(params);
		
		if(AMSdkStatus.getSdkStatus()==1){
			imageLogo.setVisibility(View.VISIBLE);
		}else if(AMSdkStatus.getSdkStatus()==3){
			imageLogo.setVisibility(View.VISIBLE);
		}else{
			imageLogo.setVisibility(View.GONE);
		}
		mainLayout.addView(imageLogo);

		// Sets up the action listener before reading starts, so closeCamera has a listener to
		// stop.
		initActionListener();
		initiateReaderCamera();
	}
}
