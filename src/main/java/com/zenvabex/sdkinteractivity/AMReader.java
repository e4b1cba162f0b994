package com.zenvabex.sdkinteractivity;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zenvabex.sdkinteractivity.audio.AMAudioSource;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.reader.AMCameraWrapper;
import com.zenvabex.sdkinteractivity.reader.AMImageSource;
import com.zenvabex.sdkinteractivity.reader.AMPayoffListener;
import com.zenvabex.sdkinteractivity.reader.AMSurfaceView;
import com.zenvabex.sdkinteractivity.resolver.API.AMResolverAPI;
import com.zenvabex.sdkinteractivity.resolver.API.AMResolverInterface;
import com.zenvabex.sdkinteractivity.util.AMOptionScan;
import com.zenvabex.sdkinteractivity.util.AMOrientationChangedListener;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSensorMgr;
import com.digimarc.dms.DMSIListener;
import com.digimarc.dms.DMSManager;
import com.digimarc.dms.DMSMessage;
import com.digimarc.dms.DMSPayload;
import com.digimarc.dms.resolver.ResolveResult;

/* 
 * Reader base class of the SDK
 * This class carries out all the functionality of the SDK
 * It integrates the interactivity to show contents overlays on top of the scanned media
 */
public abstract class AMReader extends ActionBarActivity implements AMReaderInterface, AMOrientationChangedListener {
	/*
	 * General variable
	 */
	private static Boolean resultShown = false;
	 
	/*
	 * dms sdk variables 
	 */
	private AMSurfaceView surfaceView;
	/**
	 * Assigned only in initiateReaderAudio or initiateReaderCamera; onPause reads it, so one of
	 * them must run before the first pause.
	 */
	private PowerManager powerManager;

	/*
	 * General variables 
	 */
	private String logTag = "AMSdk_Reader";
	/**
	 * Static and shared across readers; must be assigned before paintServiceControl,
	 * doFuncionalityScan or setImageLogoSdkStatus use it.
	 */
	protected static ImageButton imageLogo;
	public AMContentCameraPainter painter;
	
	/*
	 * General control variables 
	 */
	private Context context = this;
	private Boolean contentPainting = false; 
	private Boolean audioActive = false, cameraActive = false, imageCooldown = true, audioCooldown = true , paused = false;
	/**
	 * Null until the first onPause, which also sets paused; onResume reads it only when paused is
	 * true.
	 */
	private Boolean screenOnWhenPaused;	
	private AMResolverAPI resolverTask = null;
	private AMReader activity = this; 
	
	/*
	 * Reader variables 
	 */
	protected AMPayoffListener mActionListener;
	private AMAudioSource audioSource;
	private AMImageSource imageSource;
	protected DMSManager dmsMgr;
	
	/*
	 * Sensor variable to manage the rotation
	 */
	private AMSensorMgr sensorMgr = AMSensorMgr._getInstance(); 

	/*
	 * "Interfaces"
	 */
	private AMReaderInterface readerCallback;
	public AMResolverInterface resolverDelegate;
	

	/**
	 * Creates a new reader object that reports its detections to itself.
	 */
	public AMReader() {
		// The detection callbacks go to this activity, so subclasses supply the AMReaderInterface
		// methods.
		this.readerCallback = this;
	}

	/*	   	   
	 * UI update methods	  
	 * 	
	 */
	
	public void paintService(AMServiceModel service) throws Exception {
		/*
		 *  Base invocation to show contents depending on the SDK status.
		 *  	Status 1 and 2 paint the contents, status 3 and 4 throw.
		 */
		if(AMSdkStatus.getSdkStatus() == 1){
			// Statuses 1 and 2 paint and 3 and 4 throw; any other status does neither, with no
			// error.
			this.paintServiceControl(service);
		}
		else if(AMSdkStatus.getSdkStatus() == 2){
			this.paintServiceControl(service);
		}
		else if(AMSdkStatus.getSdkStatus() == 3){
			throw new Exception("Version Free");
		}
		else if(AMSdkStatus.getSdkStatus() == 4){
			throw new Exception("Version Free");
		}
		
	}	
	
	/*
	 * Paint the overlaid contents	
	 * 
	 */
	public void paintServiceControl(AMServiceModel service) {
		
		/* Turn off the logo image */ 
		if (!contentPainting)
			imageLogo.setVisibility(View.GONE);

		/* Remove all View from the view with contents */	
		paintDismiss();
		
		// Reset the painting flag
		this.contentPainting = false;	
				
		if(!contentPainting){
			
			/* Create the contents layout */
			painter.paintContents(service, true);
			
			/* Stop image/audio scanning and recording if checked
			 * Be aware of encapsulate everything under try / catch 
			 */
			try { 

				// The stop calls are wrapped so a failure there still lets resultShown be set.
				if (cameraActive)
					this.surfaceView.surfaceDestroyed(null);
				if (audioActive)
					this.stopFuncionalityAudio();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// Static, so shared by every reader; while true, back and home return to scanning
			// instead of finishing.
			AMReader.resultShown = true;
		}
		this.contentPainting = true;	
	}

	
	/*
	 * Reset main view 	
	 * 
	 */	
	public void paintDismiss(){
		/* Remove views from painter */
		painter.dissmissContents();
	}
	
	
	
	
	/*	   	   
	 * RESOLVE METHODS	  
	 * 	
	 */
	
	/*	   	   
 	 * getText2c	  
 	 * String parameter to resolve 
 	 * 	
 	 */
	public void getText2c(String param){
		
		/* Set the name of the current scanned object */		
		AMOptionScan.getInstance().setName("text2c");
		
		/*
		 *  Check if the current resolution task up an run is null and if it is still alive 
		 *  if it is, cancel it and set to null 
		 */
		if(this.resolverTask != null){
		
			// Only one resolution runs at a time: a new request cancels the previous task, which
			// then delivers no normal result.
			this.resolverTask.cancel(true);
			this.resolverTask = null;
		}
		
		/*
		 *  AMResolverAPI instance to start the new resolution 
		 *  cancel if taking too much time
		 */
		this.resolverTask = new AMResolverAPI((AMResolverInterface) this.activity , context);
		this.resolverTask.getText2c(param);
		// An AsyncTask executes only once, so every request builds a fresh AMResolverAPI.
		this.resolverTask.execute();
		final AMResolverAPI task = this.resolverTask;
		
		// The runnable checks the task started here when it fires, 20 s later, not a later one.
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	
		    	if (task.getStatus() == AsyncTask.Status.RUNNING) {
		    		task.cancel(true);
		    	}

		    }
		}, 20000);
	}

	
	
	/*	   	   
	 * onStandardPayoffResolved	  
	 * 	
	 * One of the overriden methods to resolve contents from CPMid resolver 
	 * Requires to know the media type that is being scanned
	 * This method is fired whenever there is a payoff (scan) 
	 * It decides what to do next in terms of resolver contents request or any other action
	 */
	protected void initActionListener( ) {
		// Set expected action on a standard payoff
		mActionListener = new AMPayoffListener(context) {
			
			@Override
			public void onStandardPayoffResolved(ResolveResult result) {
				 				
				//CAMERA
				if (cameraActive){
					// Sets the scan name from the active mode; when both flags are set, camera
					// wins.
					AMOptionScan.getInstance().setName("clic2c");
				}
				//AUDIO
				else if (audioActive){
					AMOptionScan.getInstance().setName("audio");
				}
				
				/*
				 *  Check if the current resolution task up an run is null and if it is still alive 
				 *  if it is, cancel it and set to null 
				 */
				if(resolverTask != null){
				
					resolverTask.cancel(true);
					resolverTask = null;
				}
				
				/*
				 *  AMResolverAPI instance to start the new resolution 
				 *  cancel if taking too much time
				 */
				resolverTask = new AMResolverAPI((AMResolverInterface) activity , mContext);
				resolverTask.getClic2c(result);
				resolverTask.execute();
				final AMResolverAPI task = resolverTask;
				
				// Same 20 s timeout as getText2c, on the task started here.
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				    	if (task.getStatus() == AsyncTask.Status.RUNNING) {
				    		task.cancel(true);
				    	}

				    }
				}, 20000);
			}
		};
		mActionListener.start(this);
	}

	
	
	
	/*	   	   
	 * DMS configuration methods	  
	 * 	
	 */
		
	/*
	 * DMS SDK listener methods.
	 */
	private DMSIListener dmsListener =  new DMSIListener() {
		 
		//
		// DMSIListener required methods. Errors, status and warnings are ignored.
		//
		 

		@Override
		public void onError(int errCode) {
		}
		 
		@Override
		public void onStatus(int status) {
		}
		 
		@Override
		public void onWarning(int warning) {
		}
		 
		@Override
		public void onAudioWatermarkDetected(DMSMessage msg) {
			// While false, audio watermark detections are dropped; the flag comes back after 1 s
			// (1*1000 ms).
			if (audioCooldown) {

				// Allow other detection messages to be received after brief delay
				audioCooldown = false;
				readerCallback.audioWatermarkDetected();
				
				// Requires initActionListener to have run; the resolved payoff comes back through
				// onStandardPayoffResolved.
				mActionListener.getResolver().resolve(msg.getPayload().getPayloadForResolver());
				
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				        audioCooldown = true;
				    }
				}, 1*1000);
			}
		}
		 
		@Override
		public void onImageWatermarkDetected(DMSMessage msg) {
			// Image watermark detections are dropped for 1.5 s after one is accepted.
			if (imageCooldown) {
			

				// Allow other detection messages to be received after brief delay
				imageCooldown = false;
				readerCallback.imageWatermarkDetected();
				
				mActionListener.getResolver().resolve(msg.getPayload().getPayloadForResolver());
				
 				
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				        imageCooldown = true;
				    }
				}, 1500);
			}
			
		}
		 
		@Override
		public void onImageBarcodeDetected(DMSMessage msg) {
			// Barcodes and QR codes skip the cooldown and the resolver and go straight to the
			// callback.
			readerCallback.barcodeDetected( msg.getPayload().getCpmId() );
		}	
		
		@Override
		public void onImageQRCodeDetected(DMSMessage dmsMsg) {
			
			/* Called whenever a QR code is detected */
			try{
				
				// Each level is null-checked and any exception, including one thrown by
				// qrDetected, is swallowed.
				if(dmsMsg != null){
					
					DMSPayload dmsPayload = dmsMsg.getPayload();
					
					if (dmsPayload != null){
				
						String payload = dmsPayload.getCpmId();
						
						if (payload != null){
							
							readerCallback.qrDetected(payload);
			
						}
				
					}
				
				}
			}catch (Exception e){
			}

		}

	 };
	  

    /*
     * Setup the readers to make DMSManager reader options correspond to the 
     * parameters specified in the JSON string. Visual and audio readers are initiated and 
     * receiving of detection messages enabled.
     */

	////audio////
    protected boolean initiateReaderAudio( ){

         boolean started = false;
         this.powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
         this.dmsMgr = DMSManager.getInstance();

         // Identical to the camera config; the two modes differ only in which source is passed to
         // openSession and started.
         String dmsJSONString = "{" +
                 "\"DMSReadersConfig_V2\": { " +
                     "\"ImageReaders\": [ " +
                       "{" +
                         "\"name\": \"ImageWatermark\"," +
                         "\"library\": \"libDMSImageWatermark.so\"," +
                         "\"masterEnable\": 1," +
                         "\"profiles\": {" +
                           "\"high\": {" +
                             "\"interval\": 1," +
                             "\"offset\": 0 " +
                             "}," +
                           "\"medium\": { " +
                             "\"interval\": 2," +
                             "\"offset\": 0 " +
                             "}," +
                           "\"low\": {" +
                             "\"interval\": 4," +
                             "\"offset\": 0 " +
                             "} " +
                         "} " +
                       "}," +
                       " { " +
                       "\"name\": \"ImageBarcode\"," +
                       "\"library\": \"libDMSImageBarcode.so\"," +
                       "\"options\": {" +
                     "\"read1DBarcodes\": 1, " +
                     "\"readQRcodes\": 1 " +
                       "}," +
                       "\"masterEnable\": 1," +
                       "\"profiles\": {" +
                         "\"high\": {" +
                           "\"interval\": 1," +
                           "\"offset\": 0 " +
                           "}," +
                         "\"medium\": {" +
                           "\"interval\": 2," +
                           "\"offset\": 0 " +
                           "}," +
                         "\"low\": { " +
                           "\"interval\": 4," +
                           "\"offset\": 0 " +
                           "} " +
                         "} " +
                       "} " +
                     "] ," +
                     "\"AudioReaders\": [" +
                       "{" +
                         "\"name\": \"AudioWatermark\"," +
                         "\"library\": \"libDMSAudioWatermark.so\"," +
                         "\"options\": {" +
                           "\"decoderFactoryName\": \"AFRE\"," +
                           "\"bufferSeconds\": 3" +
                           "}," +
                         "\"masterEnable\": 1," +
                         "\"profiles\": {" +
                           "\"high\": { " +
                             "\"interval\": 8," +
                             "\"offset\": 0 " +
                             "}," +
                           "\"medium\": { " +
                             "\"interval\": 16," +
                             "\"offset\": 0 " +
                             "}, " +
                           "\"low\": { " +
                             "\"interval\": 24, " +
                             "\"offset\": 0 " +
                             "}" +
                         "}" +
                       "}" +
                     " ]" +
                   "} " +
                 "}";

             // Load the config into DMSManager
             if(this.dmsMgr.loadReadersConfigFromJSONString(dmsJSONString))
             {
            	 this.audioSource = new AMAudioSource();

             this.dmsMgr.reportNewDetectionsOnly(false); 
            	
             // Open a session for audio
             started = this.dmsMgr.openSession(this.context, this.dmsListener, null, this.audioSource);
             if (!started)
             {
                 // A failed session is logged and reported by the result; the source is still
                 // started and audioActive still set.
                 Log.v(logTag, "Failed to open session with AM");
             }
                 
             this.dmsMgr.startAudioSource();

             // This flag decides what pause, resume, painting and rescanning stop or restart.
             this.audioActive = true;
 			
		// Set the sensor variable context and manager 
		this.sensorMgr.SetActivity(this);
		// Orientation events come back to OrientationChangedEvent, which refocuses the camera.
		this.sensorMgr.SetOrientationListener(this);

         }
         else
         {
            Log.v(logTag, "Invalid configuration or Missing Library");
         }

         // False when the audio could not be started: no session, or no capture service bound.
         return started && !this.audioSource.isFailed();
    }	
 
    
	/////camera//// 
    
    protected void initiateReaderCamera(){

        this.powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
        this.dmsMgr = DMSManager.getInstance();

        String dmsJSONString = "{" +
                "\"DMSReadersConfig_V2\": { " +
                    "\"ImageReaders\": [ " +
                      "{" +
                        "\"name\": \"ImageWatermark\"," +
                        "\"library\": \"libDMSImageWatermark.so\"," +
                        "\"masterEnable\": 1," +
                        "\"profiles\": {" +
                          "\"high\": {" +
                            "\"interval\": 1," +
                            "\"offset\": 0 " +
                            "}," +
                          "\"medium\": { " +
                            "\"interval\": 2," +
                            "\"offset\": 0 " +
                            "}," +
                          "\"low\": {" +
                            "\"interval\": 4," +
                            "\"offset\": 0 " +
                            "} " +
                        "} " +
                      "}," +
                      " { " +
                      "\"name\": \"ImageBarcode\"," +
                      "\"library\": \"libDMSImageBarcode.so\"," +
                      "\"options\": {" +
                    "\"read1DBarcodes\": 1, " +
                    "\"readQRcodes\": 1 " +
                      "}," +
                      "\"masterEnable\": 1," +
                      "\"profiles\": {" +
                        "\"high\": {" +
                          "\"interval\": 1," +
                          "\"offset\": 0 " +
                          "}," +
                        "\"medium\": {" +
                          "\"interval\": 2," +
                          "\"offset\": 0 " +
                          "}," +
                        "\"low\": { " +
                          "\"interval\": 4," +
                          "\"offset\": 0 " +
                          "} " +
                        "} " +
                      "} " +
                    "] ," +
                    "\"AudioReaders\": [" +
                      "{" +
                        "\"name\": \"AudioWatermark\"," +
                        "\"library\": \"libDMSAudioWatermark.so\"," +
                        "\"options\": {" +
                          "\"decoderFactoryName\": \"AFRE\"," +
                          "\"bufferSeconds\": 3" +
                          "}," +
                        "\"masterEnable\": 1," +
                        "\"profiles\": {" +
                          "\"high\": { " +
                            "\"interval\": 8," +
                            "\"offset\": 0 " +
                            "}," +
                          "\"medium\": { " +
                            "\"interval\": 16," +
                            "\"offset\": 0 " +
                            "}, " +
                          "\"low\": { " +
                            "\"interval\": 24, " +
                            "\"offset\": 0 " +
                            "}" +
                        "}" +
                      "}" +
                    " ]" +
                  "} " +
                "}";

            // Load the config into DMSManager
            if(this.dmsMgr.loadReadersConfigFromJSONString(dmsJSONString))
            {
           	 this.imageSource = new AMImageSource();
           	 
            this.dmsMgr.reportNewDetectionsOnly(false); // set to false so we dont rely only on visual motion
           	
            // Open a session
            if (!this.dmsMgr.openSession(this.context, this.dmsListener, this.imageSource, null))
            {
                // A failed session is only logged; the image source is still started and
                // cameraActive set.
                Log.v(logTag, "Failed to open session with AM");
            }
        this.dmsMgr.startImageSource();

            // This flag decides what pause, resume, painting and rescanning stop or restart.
            this.cameraActive = true;
 			
            	// Set the sensor variable context and manager 
				this.sensorMgr.SetActivity(this);
				this.sensorMgr.SetOrientationListener(this);

        }
        else
        {
           Log.v(logTag, "Invalid configuration or Missing Library");
        }

    }
    
    
    /*
     * Set the AMSurfaceView variable to control the camera when called from outside this class so it is able to control the camera from this class  
     */
    public void setSurfaceView(AMSurfaceView mSurfaceView){
        // Must be set before camera mode runs; painting, pause, resume and rescanning call into
        // this view, and onResume calls it even when no reader is active.
        this.surfaceView = mSurfaceView;
    }

    
    
//// END CONFIGURATION METHODS ////
    

    
//// START FUNCIONALITY METHODS ////
    
    /*
     * Funcionality Methods
     * Simply starts the audio scan
     */
    
    public void startFuncionalityAudio(){
		this.dmsMgr.startAudioSource();
	}
	   
		
    /*
     * Funcionality Methods
     * Simply stops the audio scan
     */
    
    public void stopFuncionalityAudio(){
		this.dmsMgr.stopAudioSource();
	}

	/*
	 * Funcionality Methods
	 * Simply resume the current modality to scan over and over
	 */
    
    public void doFuncionalityScan(){
		
		 
    	//Sdk Mode
    	if(AMSdkStatus.getSdkStatus() == 1){
    		// Statuses 1 and 3 show the logo and all others hide it, the same split as
    		// setImageLogoSdkStatus.
    		imageLogo.setVisibility(View.VISIBLE);
    	}
    	//Sdk Mode
    	else if (AMSdkStatus.getSdkStatus() == 3){
    		imageLogo.setVisibility(View.VISIBLE);
    	}
    	//Sdk Mode
    	else{
    		imageLogo.setVisibility(View.GONE);
    	}
    	
    	//Remove all subviews from painter object
		if (this.painter != null){
			 paintDismiss();
		}

		//Set to default value
		this.contentPainting = false;		
		
		resultShown = false;
		 
		//Start scanning again
		try { 
			
			// Camera scanning restarts by replaying surfaceCreated on the existing holder, the
			// counterpart of surfaceDestroyed(null) used to stop it.
			if(cameraActive)
				this.surfaceView.surfaceCreated(this.surfaceView.getHolder());
			if (audioActive)
				this.startFuncionalityAudio();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

//// END FUNCIONALITY METHODS ////
    
//// START DEFAULT ANDROID LISTENER ////
    
    /*
     * BackPressed Method
     * Override the back pressed button from the phone to either resume the scanning or to finish the reader activity  
     */
	@Override 
	public void onBackPressed() {
		if(AMReader.resultShown){
			
			this.doFuncionalityScan();
			
		}else {
			
			this.finish();
			super.onBackPressed(); 	
	
		}
	}
    
    /*************************************************
	 * sensor listener to detect the orientation devices and fires OrientationChangedEvent
	 **************************************************/	
	
	 /**
	 * Orientation changed!  Re-focus the camera.
	 */
    @Override
    public void OrientationChangedEvent () 
    { 
    	ForceFocus();
    }
    

    /**
	 * Re-prime the camera for a fresh shot!
	 */
	private void ForceFocus () 
	{	
		
    
		AMCameraWrapper camera = AMCameraWrapper.get();
		
		if ( camera != null) {

			// The focus task is stopped before it is started, so focusing starts over after a
			// rotation.
			camera.KillToggleFocusTask();
			camera.StartToggleFocusTask();
			
		}
		
	}
	
	/* 
	 * 
	 * Reset values and methods when app comes again from the background 
	 * */
    
    @Override
	protected void onResume()
	{
    	
		// only if interfaz not shown
		if(AMReader.resultShown == false){

			// While a result is shown nothing restarts; scanning resumes only through
			// doFuncionalityScan.
			if ( this.sensorMgr != null)
				this.sensorMgr.onResume();

			
			if(cameraActive)
			{
				if ( this.paused && !this.screenOnWhenPaused) 
				{
					// Restart the camera if the screen was off while paused
					try
					{ 
						this.surfaceView.surfaceCreated(this.surfaceView.getHolder());
					}
					catch(Exception e)
					{
					}
				}
			}
			else if(!cameraActive && !audioActive){
				// With neither reader initiated, the surface view must still be set or this call
				// fails.
				this.surfaceView.surfaceDestroyed(null);

			}
			
			if (audioActive)
				this.startFuncionalityAudio();
		}
			
			
		// The restart work above runs before super.onResume().
		super.onResume();
		
	}
	

	/* 
	 * 
	 * Set some values and methods when the app goes to the background 
	 * */
	@Override
	protected void onPause(){

		if ( this.sensorMgr != null)
			this.sensorMgr.onPause();
			
		try { 
			
			// Set first so onResume knows a pause happened even if stopping a reader throws.
			this.paused = true;
			
			if(cameraActive)
				this.surfaceView.surfaceDestroyed(null);
			if (audioActive)
				this.stopFuncionalityAudio();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		// Recorded after the readers stop; onResume uses it to decide whether the camera must be
		// restarted.
		this.screenOnWhenPaused = this.powerManager.isScreenOn();
		
		
        super.onPause(); 

	}

	 /**
	 * Update the camera view to new orientation.
	 */
    public void onConfigurationChanged() {
    	
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int rotation = 0;
        int dispWidth = 0;
        int dispHeight = 0;
        // Below Honeycomb, rotation, width and height are all passed as 0.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            rotation = display.getRotation(); 
                        
            /* Get display size */
            Point size = new Point(); 
            display.getSize(size); 
            dispWidth = size.x;
            dispHeight = size.y;
        }
        
        try
        {
        	// Any failure here, including a null camera wrapper, is ignored.
        	AMCameraWrapper.get().setRotationToMatchScreen(dispWidth, dispHeight, rotation);   
        }
        catch(Exception e)
        {
        }
        
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Same rule as onBackPressed: with a result shown, go back to scanning instead of
        	// closing.
        	if(AMReader.resultShown){
				
				this.doFuncionalityScan();
				
			}else{
        		this.finish();
        	}
            // The home action is always consumed here; super is not called for it.
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }
    
    
    
    
    


    /**
   	 * 
	 * Shows or hides the logo image depending on the SDK status, unless a result is shown
	 */
    public static void setImageLogoSdkStatus(){
    	
    	// Static, so it may run before imageLogo is set; the empty catch absorbs that.
    	try{
    		
        	// Leaves the logo untouched while a result is on screen.
        	if (!AMReader.resultShown){

    	    	if(AMSdkStatus.getSdkStatus() == 1){
    	    		imageLogo.setVisibility(View.VISIBLE);
    	    	}
    	    	else if(AMSdkStatus.getSdkStatus() == 2){
    	    		imageLogo.setVisibility(View.GONE);
    	    	}
    	    	else if(AMSdkStatus.getSdkStatus() == 3){
    	    		imageLogo.setVisibility(View.VISIBLE);
    	    	}
    	    	else if(AMSdkStatus.getSdkStatus() == 4){
    	    		imageLogo.setVisibility(View.GONE);
    	    	}

    		}
    		
    	}catch (Exception e){
    		
    	}
    	
	}
	


    
//// END DEFAULT ANDROID LISTENER ////
    

    

}
