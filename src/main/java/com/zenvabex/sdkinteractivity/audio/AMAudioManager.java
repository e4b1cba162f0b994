/*
 * Runs the audio reader inside a view the host app supplies, rather than on a screen of its own.
 * The context, root view, resolver and delegate live in static fields, so every constructor call,
 * setter or init overwrites them for all instances. getInstance builds its singleton from whatever
 * those fields hold at that moment. startAudio calls the delegate, adds the painter overlay and
 * logo to the root view when there is one, then starts the reader. closeAudio stops the listener,
 * audio source and session and clears audioReaderEnabled.
 */
package com.zenvabex.sdkinteractivity.audio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenvabex.sdkinteractivity.AMReaderManager;
import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.digimarc.dms.DMSManager;

public class AMAudioManager extends AMReaderManager implements AMReaderAudioInterface {

	/**
	 * Set only by getInstance; the public constructor does not store itself here.
	 */
	static AMAudioManager instance;

	private static AMAudioInterface audioDelegate;
	private static View rootView = null;
	private String logTag = "AMSdk_AudioManager";

	public AMAudioManager(Context activity, View rootView,
			AMExtendedResolverInterface resolverDelegate,
			AMAudioInterface audioDelegate) {
		AMAudioManager.audioDelegate = audioDelegate;
		AMAudioManager.activity = activity;
		AMAudioManager.rootView = rootView;
		AMAudioManager.resolverDelegate = resolverDelegate;
	}

	/**
	 * Returns the existing instance if set; otherwise builds one from the current static fields,
	 * which are still null if nothing has configured them.
	 */
	public static AMAudioManager getInstance() {
		if (instance == null)
			instance = new AMAudioManager(activity, rootView, resolverDelegate, audioDelegate);
		return instance;
	}

	public void init(AMAudioInterface audioDelegate) {
		AMAudioManager.audioDelegate = audioDelegate;
	}

	/**
	 * Same shutdown as the no-argument overload, but the listener is stopped with the activity
	 * passed in instead of the stored context.
	 */
	public void closeAudio(Activity activity) {
		mActionListener = getActionListener();

		if (mActionListener != null)
			mActionListener.stop(activity);
		// Refreshes dmsMgr from the DMSManager singleton before stopping the audio source and then
		// closing the session.
		dmsMgr = DMSManager.getInstance();
		dmsMgr.stopAudioSource();

		dmsMgr.closeSession();
		audioReaderEnabled = false;
	}

	public void closeAudio() {
		mActionListener = getActionListener();

		if (mActionListener != null)
			mActionListener.stop((Activity) activity);
		dmsMgr = DMSManager.getInstance();
		dmsMgr.stopAudioSource();

		dmsMgr.closeSession();
		audioReaderEnabled = false;
	}

	public void startAudio() {
		audioDelegate.initializingAudio();
		// Points audioReaderDelegate at this manager, whose audioWatermarkDetected only logs.
		audioReaderDelegate = this;

		// Without a root view no overlay or logo is added, but the reader is still started below.
		if(rootView!=null){

			LayoutInflater inflater = ((Activity)activity).getLayoutInflater();
			View view = inflater.inflate(R.layout.painter, null);

			((ViewGroup) rootView).addView(view);

			// The scan button is looked up in the inflated painter view, not in the root view.
			Button buttonBarcode = (Button) view.findViewById(R.id.buttonScan);
			buttonBarcode.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doFuncionalityScan();
					startFuncionalityAudio();
				}
			});

			painter = new AMContentCameraPainter((Activity)activity, view);
			imageLogo = new ImageButton(activity);
			imageLogo.setImageResource(R.drawable.lector_logo);
			imageLogo.setBackgroundDrawable(null);

			// 12 dp becomes 24 px at density 2.0.
			float dscale = activity.getResources().getDisplayMetrics().density;

			// Add padding on all sides
			int imageLogoPadding = (int) (12 * dscale);
			imageLogo.setPadding(imageLogoPadding, imageLogoPadding,
					imageLogoPadding, imageLogoPadding);

			// Add lower right logo
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageLogo.setLayoutParams(lp);

			// Status 1 or 3 shows the logo; any other value hides it with GONE.
			int sdkStatus = AMSdkStatus.getSdkStatus();
			if (sdkStatus == 1) {
				imageLogo.setVisibility(View.VISIBLE);
			} else if (sdkStatus == 3) {
				imageLogo.setVisibility(View.VISIBLE);
			} else {
				imageLogo.setVisibility(View.GONE);
			}
			((ViewGroup) rootView).addView(imageLogo);
		}


		// Uses the stored context, which the casts above already require to be an Activity.
		initActionListener(activity);
		if (!initiateReaderAudio())
			audioDelegate.failStartAudio();
	}

	@Override
	public void audioWatermarkDetected() {
		Log.i(logTag, "Audio Watermark Detected");

	}
	
	public void setResolver(AMExtendedResolverInterface resolverDelegate) {
		AMAudioManager.resolverDelegate = resolverDelegate;
	}
	
	public void setActivity(Activity activity){
		AMAudioManager.activity = activity;
	}
	
	public void setAudioDelegate(AMAudioInterface audioDelegate){
		AMAudioManager.audioDelegate = audioDelegate;
	}
	
	public void setRootView(View rootView){
		AMAudioManager.rootView = rootView;
	}
	

}
