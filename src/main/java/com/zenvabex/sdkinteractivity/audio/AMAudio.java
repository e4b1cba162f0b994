/*
 * Builds an audio reading screen for an activity subclass and starts the audio reader, while
 * closeAudio stops the action listener, the audio source and the session. startAudio sets the
 * audio layout and calls initializingAudio. It then inflates the painter overlay into that layout
 * and wires its scan button. Next it adds a corner logo shown only for some SDK status values, and
 * finally starts the reader, reporting failure through failStartAudio.
 */
package com.zenvabex.sdkinteractivity.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zenvabex.sdkinteractivity.AMReader;
import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;

/**
 * 
 * Abstract reader that shows the audio screen and starts reading audio.
 *
 */
public abstract class AMAudio extends AMReader implements AMAudioInterface {
	
	
	/**
	 * Always this instance, so the subclass's own AMAudioInterface methods receive the start
	 * callbacks.
	 */
	private AMAudioInterface audioDelegate = this;
	
	public void closeAudio() {
		if (mActionListener != null)
			mActionListener.stop(this);
		dmsMgr.stopAudioSource();
		dmsMgr.closeSession();
	}

	public void startAudio() {
		// The layout has to be set first, or findViewById cannot find relativeAudio below.
		setContentView(R.layout.audio);
		audioDelegate.initializingAudio();
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeAudio);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.painter, null);
		layout.addView(view);
		
		Button buttonBarcode = (Button) layout.findViewById(R.id.buttonScan);
		buttonBarcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Runs the scan functionality first, then the audio functionality.
				doFuncionalityScan();
				startFuncionalityAudio();
			}
		});

		painter = new AMContentCameraPainter(this, view);
		imageLogo = new ImageButton(this);
		imageLogo.setImageResource(R.drawable.lector_logo);
		imageLogo.setBackgroundDrawable(null);
		
		// Converts 12 dp to pixels, so at density 2.0 the padding is 24 px on each side.
		float dscale = getResources().getDisplayMetrics().density;

	    //Add padding on all sides
	    int imageLogoPadding = (int) (12 * dscale);
	    imageLogo.setPadding(imageLogoPadding, imageLogoPadding, imageLogoPadding, imageLogoPadding);
	    
	    //Add lower right logo
	    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    imageLogo.setLayoutParams(lp);
	    
	    // Status 1 or 3 shows the logo; any other value hides it with GONE, so it takes no space.
	    int sdkStatus = AMSdkStatus.getSdkStatus();
	    if (sdkStatus == 1){
	    	imageLogo.setVisibility(View.VISIBLE);
	    } else if (sdkStatus == 3){
	    	imageLogo.setVisibility(View.VISIBLE);
	    }else{
	    	imageLogo.setVisibility(View.GONE);
	    }
	    layout.addView(imageLogo);
				
		initActionListener();
		// The action listener is set up before the reader starts; a false result is passed to
		// failStartAudio.
		if (!initiateReaderAudio())
			audioDelegate.failStartAudio();
	}



}
