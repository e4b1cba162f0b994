/*
 * Runs a reading session that detects image watermarks, barcodes, QR codes and audio watermarks
 * through DMSManager. Each watermark id found in a local known-id set is reported straight to the
 * resolver delegate, and any other payload goes to the payoff listener's resolver.
 * checkUpdatePayloads builds that set from a bundled encrypted config, a SharedPreferences copy
 * and an optional download. One of the initiateReader methods opens the session and sets the
 * static reader flags that onPause, onResume, doFuncionalityScan and setPrecisionLevel read.
 * paintServiceControl stops the readers while content is shown, and doFuncionalityScan restarts
 * them; contentShown decides whether back navigation resumes scanning or finishes the activity.
 */
package com.zenvabex.sdkinteractivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zenvabex.sdkinteractivity.audio.AMAudioSource;
import com.zenvabex.sdkinteractivity.audio.AMReaderAudioInterface;
import com.zenvabex.sdkinteractivity.camera.AMReaderCameraInterface;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.painter.API.AMContentCameraPainter;
import com.zenvabex.sdkinteractivity.reader.AMCameraWrapper;
import com.zenvabex.sdkinteractivity.reader.AMImageSource;
import com.zenvabex.sdkinteractivity.reader.AMPayoffListener;
import com.zenvabex.sdkinteractivity.reader.AMPrecisionLevel;
import com.zenvabex.sdkinteractivity.reader.AMSurfaceView;
import com.zenvabex.sdkinteractivity.resolver.API.AMExtendedResolverInterface;
import com.zenvabex.sdkinteractivity.resolver.API.AMResolverAPI;
import com.zenvabex.sdkinteractivity.util.AMConstants;
import com.zenvabex.sdkinteractivity.util.AMMCrypt;
import com.zenvabex.sdkinteractivity.util.AMOptionScan;
import com.zenvabex.sdkinteractivity.util.AMOrientationChangedListener;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSensorMgr;
import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;
import com.digimarc.dms.DMSIBase;
import com.digimarc.dms.DMSIListener;
import com.digimarc.dms.DMSManager;
import com.digimarc.dms.DMSMessage;
import com.digimarc.dms.DMSPayload;
import com.digimarc.dms.resolver.ResolveResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AMReaderManager implements AMOrientationChangedListener 
{
	/**
	 * Static, so every instance and every static method shares it; set by initActionListener or
	 * initActivity, and cast to Activity in several places, so it must hold an Activity there.
	 */
	protected static Context activity;	
	protected static AMExtendedResolverInterface resolverDelegate;
	private Context context; 
	protected AMPayoffListener mActionListener;
	private String logTag = "AMSdk_Reader"; 
		
	protected static DMSManager dmsMgr;
	private AMSurfaceView surfaceView;
	private AMImageSource imageSource;
	private AMAudioSource audioSource;
	
	/**
	 * True once contents have been painted, until doFuncionalityScan resets it; while true, a
	 * later paint leaves the logo as it is.
	 */
	private Boolean contentPainting = false;
	/**
	 * Spliced unquoted into the audio reader options of each JSON config, so it must stay a bare
	 * number.
	 */
	private String bufferSeconds = "3"; 
	
	private PowerManager powerManager;
	/**
	 * Recorded at the end of onPause and read by onResume only after paused has been set, so it is
	 * not read while still null.
	 */
	private Boolean screenWasOn;
	private Boolean paused = false;
	
	protected static ImageButton imageLogo; 
	
	protected AMReaderCameraInterface cameraReaderDelegate;	
	protected AMReaderAudioInterface audioReaderDelegate;
	public AMContentCameraPainter painter;
	
	/**
	 * True while painted content is on screen; onResume then leaves the readers stopped, and back
	 * navigation returns to scanning instead of finishing.
	 */
	private static Boolean contentShown = false; 
	
	protected static Boolean audioReaderEnabled = false; 
	protected static Boolean imageReaderEnabled = false; 
	/**
	 * Gates audio detections once payloads are loaded; it is false while checkUpdatePayloads
	 * rebuilds the id set and while the app is in the background.
	 */
	private static Boolean detectionEnabled = false; 
	
	/**
	 * Until checkUpdatePayloads has finished once, audio detections pass the gate even when
	 * detectionEnabled is false.
	 */
	private static Boolean payloadsNotLoaded = true; 
	/**
	 * Holds detectionEnabled across an isBackground/isForeground pair.
	 */
	private static Boolean savedDetectionState = false; 
	
	/**
	 * Ids that are reported directly without an online lookup; this class only ever adds to the
	 * set, so ids from earlier lists stay known.
	 */
	private static SortedSet<Long> knownPayloadIds = new TreeSet<Long>();	
	private static final String PAYLOAD_PREFS_NAME = "PayloadIds";	
	private static SharedPreferences payloadPrefs;
	private static String[] payloadIdStrings;
	/**
	 * Set on the first successful parse of the bundled config; after that, later calls skip that
	 * parse for the life of the process.
	 */
	private static String localVersion = null; 
	
	private static Boolean synchronizationEnabled = false; 
	
	private static Timer readingTimer;
	
	private AMResolverAPI resolverTask = null; 
	
	/**
	 * Current id list; it is also published as AMConstants.configPayload, which shares this same
	 * array.
	 */
	private static Long[] payloadIds;
	
	private AMSensorMgr sensorMgr = AMSensorMgr._getInstance();
	
	/**
	 * Together with previousPayloadId, these suppress repeated reports of the same audio id when
	 * synchronization is enabled.
	 */
	private Long lastPayloadId = Long.valueOf(0);
	private Long previousPayloadId = Long.valueOf(0);
	
	/**
	 * Status 1 or 2 paints the service; status 3 or 4 throws; any other status does nothing and
	 * throws nothing.
	 */
	public void paintService(AMServiceModel service) throws Exception
	{
		if(AMSdkStatus.getSdkStatus() == 1)
		{
			paintServiceControl(service);
		}
		else
        {
            if(AMSdkStatus.getSdkStatus() == 2)
			{
                paintServiceControl(service);		
			}
            else
            {
            	if(AMSdkStatus.getSdkStatus() == 3)
                {
            		throw new Exception("Version Free");
                }
            	else
            	{
            		if(AMSdkStatus.getSdkStatus() == 4)
                    {
                		throw new Exception("Version Free");
                    }
            	}
            }
        }
	}
	
	/**
	 * Dismisses any earlier contents before painting the new ones, then stops the image surface
	 * and the audio source so no detections arrive while the content is shown. A failure while
	 * stopping is only printed, and the content is still marked as shown.
	 */
	public void paintServiceControl(AMServiceModel service)
	{
		if (!contentPainting)
		{
			imageLogo.setVisibility(View.GONE);
		}
		paintDismiss();
		contentPainting = false;
    	if (!contentPainting)
    	{
    		painter.paintContents(service, true);
			try 
			{
				if (imageReaderEnabled)
				{
					surfaceView.surfaceDestroyed(null);
				}
				if (audioReaderEnabled)
				{
					stopFuncionalityAudio();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			contentShown = true;
    	}
    	contentPainting = true;
	}
	
	public void paintDismiss()
	{
		painter.dissmissContents();
	}
	
	/**
	 * Cancels any resolver task still held so that only the newest query runs, then starts a new
	 * one for the text query.
	 */
	public void getText2c(String query)
	{
		AMOptionScan.getInstance().setName("text2c");
		
		if(resolverTask!=null) {
			resolverTask.cancel(true);
			resolverTask=null;
		}
		resolverTask = new AMResolverAPI(resolverDelegate,context);
		resolverTask.getText2c(query);
		resolverTask.execute();	
		// Captured so that the delayed check cancels this task even if resolverTask is replaced
		// before the delay ends.
		final AMResolverAPI task = resolverTask;
		
		//Close task after 20 seconds
		new Handler().postDelayed(new Runnable() {			 
            @Override
            public void run() {
            	if (task.getStatus()==AsyncTask.Status.RUNNING) {
            		task.cancel(true);
            	} 
            }
        }, 20000); 
		
	}
	
	/*
	 * checkUpdatePayloads: Método que se encarga de actualizar la lista de payloadIds a partir del fichero
	 * de configuración local y, si se indica una url, de la lista descargada del servidor.
	 * */	
	public static void checkUpdatePayloads(String url) {
		//Obtener los ID's del fichero de configuración
		payloadPrefs = activity.getSharedPreferences(PAYLOAD_PREFS_NAME,Context.MODE_PRIVATE);
		// Null when nothing has been stored yet; both the stored version and the stored list are
		// written only by updateSharedPreferences.
		String versionXml = payloadPrefs.getString("versionXml", null); 
		
		String payloadsXmlFile = payloadPrefs.getString("payloads", null);
		String config = activity.getResources().getString(R.string.data_file_aqua); 
		
		if(localVersion==null){
			try{
			AMMCrypt crypt = new AMMCrypt();
		       	try {
	    			// A decrypt failure is only printed; parsing then goes on with the text as
	    			// read, and a JSONException from it is caught below.
	    			config = crypt.decrypt(config);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			JSONObject configJson = new JSONObject(config);
			// The version is kept as the string form of a double, so a JSON value of 2 becomes
			// "2.0"; all later comparisons parse it back.
			localVersion = Double.valueOf(configJson.getDouble("version")).toString();
			ArrayList<String> array = new ArrayList<String>();
			JSONArray configPayloadJson = configJson.getJSONArray("payloads");
			for(int i = 0;i < configPayloadJson.length();i++){	        	
				array.add(configPayloadJson.getString(i));
			}
		    payloadIdStrings = array.toArray(new String[array.size()]);
		    } catch (ParseException e) {
			e.printStackTrace();
		    } catch (JSONException e) {
			e.printStackTrace();
		    } 
			// A stored list replaces the bundled one unless the bundled version is newer. The stored
			// string ends with a comma, and String.split drops trailing empty strings, so "12,34,"
			// gives ["12","34"].
			if (payloadsXmlFile!=null && Double.parseDouble(versionXml) >= Double.parseDouble(localVersion))
				payloadIdStrings = payloadsXmlFile.split(",");
			payloadIds = new Long[payloadIdStrings.length];
			for (int k=0; k<payloadIdStrings.length;k++) {
					// Long.valueOf throws NumberFormatException on an entry that is not a number,
					// and nothing here catches it.
					payloadIds[k]=Long.valueOf(payloadIdStrings[k]);
			}
		}
		
		// The stored version and list are rewritten only when nothing is stored yet or the bundled
		// version is newer. With stored "1.0" and bundled "2.0", the bundled ids are written under
		// "2.0".
		if (versionXml != null) {
			
			if (Double.parseDouble(versionXml) < Double.parseDouble(localVersion)) {
				updateSharedPreferences(payloadPrefs,localVersion,payloadIds);
			}
		}
		else {
			updateSharedPreferences(payloadPrefs,localVersion,payloadIds);
		}
				
		if (url!=null) {
			
			// StrictMode from API 9 onwards blocks network access on the main thread; permitAll
			// lets the blocking GET below run on whatever thread called this.
			if (android.os.Build.VERSION.SDK_INT > 8) 
			{
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy); 
			}
			HttpResponse res = null;
			
				try {
					HttpClient client = new DefaultHttpClient();
					// A server that doesn't answer fails the update after 8 s instead of holding the caller.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 8000);
					HttpConnectionParams.setSoTimeout(client.getParams(), 8000);
					HttpGet request = new HttpGet();
					request.setURI(new URI(url));
					res = client.execute(request); 
				} catch (URISyntaxException e) {
					// A malformed url is reported as AMServerError; protocol and I/O failures are
					// reported as AMUnexpectedResponse, and res stays null.
					resolverDelegate.didUpdateFailed(AMUpdateOfflineListResponseCode.AMServerError);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					resolverDelegate.didUpdateFailed(AMUpdateOfflineListResponseCode.AMUnexpectedResponse);
					e.printStackTrace();
				} catch (IOException e) {
					resolverDelegate.didUpdateFailed(AMUpdateOfflineListResponseCode.AMUnexpectedResponse);
					e.printStackTrace();
				}	
	       	
	       	
	       	// The failure has already been reported when no response was received
	       	if (res != null) {
	       	try {
	    		AMMCrypt crypt = new AMMCrypt();
				String str = EntityUtils.toString(res.getEntity());
		      	try {
	    			// On a decrypt failure the delegate is told once, and the IOException thrown
	    			// here goes to the outer catch, which only prints it.
	    			str = crypt.decrypt(str);
					
				} catch (Exception e) {
					e.printStackTrace();
					resolverDelegate.didUpdateFailed(AMUpdateOfflineListResponseCode.AMUnexpectedResponse);
					throw new IOException("Unable to decrypt payload list: " + e.getMessage());
				}
				
				JSONObject listJson = new JSONObject(str);			
				Double version = listJson.getDouble("version");
				String xmlVersion = payloadPrefs.getString("versionXml", null);
				// The download replaces the list only when its version is strictly newer than the
				// stored one. With stored "2.0" and downloaded 2.0, the delegate gets
				// didUpdateFailed with AMUpdateProcessUnnecessary.
				if (version > Double.parseDouble(xmlVersion)) {
					ArrayList<Long> array = new ArrayList<Long>();
					JSONArray payloadJson = listJson.getJSONArray("payloads");
					for(int i = 0;i < payloadJson.length();i++){	        	
					array.add(payloadJson.getLong(i));
				    }
				    payloadIds = array.toArray(new Long[array.size()]);	  
				    //guardo las nuevas Versiones
				    updateSharedPreferences(payloadPrefs,version.toString(),payloadIds);
				    resolverDelegate.didUpdateSuccess(AMUpdateOfflineListResponseCode.AMUpdateSuccesfully);
					}
	    		else {
	    			resolverDelegate.didUpdateFailed(AMUpdateOfflineListResponseCode.AMUpdateProcessUnnecessary);
	    		}
				
		    } catch (ParseException e) {
					e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
		    } catch (JSONException e) {
				e.printStackTrace();
		    }  
	       	}
		}
		// Detection is switched off while the id set is extended and back on afterwards;
		// payloadsNotLoaded is cleared, so from now on audio detections depend on
		// detectionEnabled.
		detectionEnabled = false; 
		AMConstants.configPayload = payloadIds;
		
		for (int k=0; k<AMConstants.configPayload.length;k++) {
				knownPayloadIds.add(AMConstants.configPayload[k]);
		}
		detectionEnabled = true; 
		payloadsNotLoaded = false; 
	}

	/*
	 * updateSharedPreferences: Método que se encarga de guardar en el fichero de configuración los payloadIds
	 * actualizados. 
	 * */
	public static void updateSharedPreferences(SharedPreferences settings, String versionXmlFile, Long[] localConfigPayload){		
		// Writes each id followed by a comma, so [12, 34] becomes "12,34,", which the split in
		// checkUpdatePayloads reads back as two ids. commit writes synchronously, and its result
		// is ignored.
		StringBuilder builder = new StringBuilder();		
		for (int i=0; i<localConfigPayload.length; i++) {			
		    builder.append(localConfigPayload[i]).append(","); 
		}		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("versionXml", versionXmlFile);
	    editor.putString("payloads", builder.toString());
	    editor.commit();	    
	}	
		
	/**
	 * Stores the reader context both in the static activity field and in this instance, then
	 * starts the payoff listener on it cast to an Activity.
	 */
	protected void initActionListener(Context readerActivity)
	{
		activity = readerActivity;
		context = readerActivity;
		
		mActionListener = new AMPayoffListener(context)
		{		
			// Resolves the payload through the SDK's resolver API
			@Override	
			public void onStandardPayoffResolved(ResolveResult result) {
				
				// If both readers are enabled, the option name is "clic2c", because the image
				// check comes first.
				if(imageReaderEnabled) {
					AMOptionScan.getInstance().setName("clic2c");					
				}
				else if(audioReaderEnabled) {
					AMOptionScan.getInstance().setName("audio");
				}

				// As in getText2c, only the newest resolver task is kept, and a 20000 ms check
				// cancels it if it is still running.
				if(resolverTask!=null) {
					resolverTask.cancel(true);
					resolverTask=null;
				}
				resolverTask = new AMResolverAPI(resolverDelegate,mContext);
				resolverTask.getClic2c(result);
                resolverTask.execute();	
                final AMResolverAPI task = resolverTask;
                
                //Close task after 20 seconds
                new Handler().postDelayed(new Runnable() {			 
		            @Override
		            public void run() {
		            	if (task.getStatus()==AsyncTask.Status.RUNNING) {
		            		task.cancel(true);
		            	} 
		            }
		        }, 20000); 
			}
		};
			
		mActionListener.start((Activity) activity);						
	}
		
	/**
	 * Shows the logo for SDK status 1 or 3 and hides it otherwise; an exception here, for example
	 * with no logo set, is ignored. Then it dismisses contents, clears both content flags and
	 * restarts whichever readers are enabled, which undoes paintServiceControl.
	 */
	public void doFuncionalityScan() 
	{	
		try
		{
			if(AMSdkStatus.getSdkStatus()==1)
			{
				imageLogo.setVisibility(View.VISIBLE); 
			}
			else if(AMSdkStatus.getSdkStatus()==3)
	        {
				imageLogo.setVisibility(View.VISIBLE); 
	        }			
			else
			{
				imageLogo.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
		}
		
		if (painter!=null) {
			paintDismiss();
		}
		contentPainting = false;
		contentShown = false;
		try {
			if (imageReaderEnabled) {
				surfaceView.surfaceCreated(surfaceView.getHolder());
				
			}
			if (audioReaderEnabled)
			{
				startFuncionalityAudio();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
 
	/**
	 * Each detection restarts a 2500 ms window: the earlier timer is cancelled without a finish
	 * callback. With detections at 0 s and 2 s, didFinishReadingProcess fires once, at about 4.5
	 * s, on the Timer's own thread.
	 */
	protected void launchTimer() {
		resolverDelegate.didStartReadingProcess();
		finishTimer(false);
		readingTimer = new Timer();
		// Timer que se lanzará como una simple llamada "a posteriori":      
		readingTimer.schedule(new TimerTask() {          
		    @Override         
		    public void run() {            
		    	resolverDelegate.didFinishReadingProcess();
		    }      
		}, 2500);		
	}
	
	
	/**
	 * Builds the readers config, opens a session with only an audio source and starts it. The
	 * result is true only when the session opened and the audio source has not failed. If the
	 * config does not load, started stays false and the && never reaches the still-null
	 * audioSource.
	 */
	protected boolean initiateReaderAudio() {
		boolean started = false;
		
		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

		dmsMgr = DMSManager.getInstance();

		// Declares image watermark and barcode readers (1D and QR on) and an audio watermark
		// reader, each with high, medium and low profiles; the intervals are 1, 2 and 4 for images
		// and 3, 4 and 8 for audio.
		String cfgJson = "{" + 
		"\"DMSReadersConfig_V2\": { " + 
		"\"ImageReaders\": [ " + 
			"{" + 
			    "\"name\": \"ImageWatermark\"," + 
			    "\"library\": \"libDMSImageWatermark.so\"," + 
			    "\"masterEnable\": 1," + 
			    "\"profiles\": {" + 
			        "\"high\": {" + 
			            "\"interval\": 1," + 
			            "\"offset\": 0 }," + 
			        "\"medium\": { " + 
			            "\"interval\": 2," + 
			            "\"offset\": 0 }," + 
			        "\"low\": {" + 
			            "\"interval\": 4," + 
			            "\"offset\": 0 } } }, " + 
			"{ " + 
		        "\"name\": \"ImageBarcode\"," + 
		        "\"library\": \"libDMSImageBarcode.so\"," + 
		        "\"options\": {" +
	            "\"read1DBarcodes\": 1, "+
	            "\"readQRcodes\": 1 }," +
		        "\"masterEnable\": 1," +
		        "\"profiles\": {" +
		            "\"high\": {" +
		                "\"interval\": 1," +
		                "\"offset\": 0 }," +
		            "\"medium\": {" +
		                "\"interval\": 2," +
		                "\"offset\": 0 }," +
		            "\"low\": { " +
		                "\"interval\": 4," +
		                "\"offset\": 0 } } } ] ," + 
		            "\"AudioReaders\": [" + 
		            "{" +
					"\"name\": \"AudioWatermark\"," +
					"\"library\": \"libDMSAudioWatermark.so\"," +
					"\"options\": {" +
						"\"decoderFactoryName\": \"AFRE\"," +
						"\"bufferSeconds\": " + bufferSeconds + "},"
						+"\"masterEnable\": 1," +
					"\"profiles\": {" +
						"\"high\": { " +
							"\"interval\": 3," +
							"\"offset\": 0 }," +
						"\"medium\": { " +
							"\"interval\": 4," +
							"\"offset\": 0 }, " +
						"\"low\": { " +
							"\"interval\": 8, " +
							"\"offset\": 0 }}} ]"
			+ "} }"; 	
		
		if (dmsMgr.loadReadersConfigFromJSONString(cfgJson) == true)
		{

			audioSource = new AMAudioSource();
			
			dmsMgr.reportNewDetectionsOnly(false);

				if (dmsMgr.openSession(context, dmsListener,
						null, audioSource) == true)
				{
					started = true;
				}
				else
				{
					Log.v(logTag, "Failed to open session with AM");
				}
				// The audio source is started and the flag is set whether or not openSession
				// succeeded; only the return value reflects the failure.
				dmsMgr.startAudioSource();
				audioReaderEnabled = true; 
				
				// Registering here sends orientation changes to OrientationChangedEvent, which
				// refocuses the camera.
				sensorMgr.SetActivity((Activity) activity);
				sensorMgr.SetOrientationListener(this);
			}			
			else
			{
				Log.v( logTag, "Invalid configuration or " +
						"Missing Library");
			}
		// False when the audio could not be started: no session, or no capture service bound.
		return started && !audioSource.isFailed();
	}
		
		
	/**
	 * Uses the same config as the audio variant but opens the session with only an image source; a
	 * failed session is just logged, and the image source is started anyway.
	 */
	protected void initiateReaderCamera() {
		
			
		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

		dmsMgr = DMSManager.getInstance();

		String cfgJson = "{" + 
		"\"DMSReadersConfig_V2\": { " + 
		"\"ImageReaders\": [ " + 
			"{" + 
			    "\"name\": \"ImageWatermark\"," + 
			    "\"library\": \"libDMSImageWatermark.so\"," + 
			    "\"masterEnable\": 1," + 
			    "\"profiles\": {" + 
			        "\"high\": {" + 
			            "\"interval\": 1," + 
			            "\"offset\": 0 }," + 
			        "\"medium\": { " + 
			            "\"interval\": 2," + 
			            "\"offset\": 0 }," + 
			        "\"low\": {" + 
			            "\"interval\": 4," + 
			            "\"offset\": 0 } } }, " + 
			"{ " + 
		        "\"name\": \"ImageBarcode\"," + 
		        "\"library\": \"libDMSImageBarcode.so\"," + 
		        "\"options\": {" +
	            "\"read1DBarcodes\": 1, "+
	            "\"readQRcodes\": 1 }," +
		        "\"masterEnable\": 1," +
		        "\"profiles\": {" +
		            "\"high\": {" +
		                "\"interval\": 1," +
		                "\"offset\": 0 }," +
		            "\"medium\": {" +
		                "\"interval\": 2," +
		                "\"offset\": 0 }," +
		            "\"low\": { " +
		                "\"interval\": 4," +
		                "\"offset\": 0 } } } ] ," + 
		            "\"AudioReaders\": [" + 
		            "{" +
					"\"name\": \"AudioWatermark\"," +
					"\"library\": \"libDMSAudioWatermark.so\"," +
					"\"options\": {" +
						"\"decoderFactoryName\": \"AFRE\"," +
						"\"bufferSeconds\": " + bufferSeconds + "},"
						+"\"masterEnable\": 1," +
					"\"profiles\": {" +
						"\"high\": { " +
							"\"interval\": 3," +
							"\"offset\": 0 }," +
						"\"medium\": { " +
							"\"interval\": 4," +
							"\"offset\": 0 }, " +
						"\"low\": { " +
							"\"interval\": 8, " +
							"\"offset\": 0 }}} ]"
			+ "} }"; 	
		
			if (dmsMgr.loadReadersConfigFromJSONString(cfgJson) == true)
			{
				
			imageSource = new AMImageSource();
			
			dmsMgr.reportNewDetectionsOnly(false);

			if (dmsMgr.openSession(context, dmsListener,
					  		imageSource, null) == true)
			{
				
			}
			else
			{
				Log.v(logTag, "Failed to open session with AM");
			}
			dmsMgr.startImageSource();
			
			imageReaderEnabled = true; 
			
			sensorMgr.SetActivity((Activity) activity);
			sensorMgr.SetOrientationListener(this);
			}
			else
			{
				Log.v( logTag, "Invalid configuration or " +
						"Missing Library");
			}
	}
		
	/**
	 * Opens one session with both sources and enables both reader flags, so pause, resume and
	 * painting handle image and audio together.
	 */
	protected void initiateReaderCameraAudio() {
		
		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

		dmsMgr = DMSManager.getInstance();

		String cfgJson = "{" + 
		"\"DMSReadersConfig_V2\": { " + 
		"\"ImageReaders\": [ " + 
			"{" + 
			    "\"name\": \"ImageWatermark\"," + 
			    "\"library\": \"libDMSImageWatermark.so\"," + 
			    "\"masterEnable\": 1," + 
			    "\"profiles\": {" + 
			        "\"high\": {" + 
			            "\"interval\": 1," + 
			            "\"offset\": 0 }," + 
			        "\"medium\": { " + 
			            "\"interval\": 2," + 
			            "\"offset\": 0 }," + 
			        "\"low\": {" + 
			            "\"interval\": 4," + 
			            "\"offset\": 0 } } }, " + 
			"{ " + 
		        "\"name\": \"ImageBarcode\"," + 
		        "\"library\": \"libDMSImageBarcode.so\"," + 
		        "\"options\": {" +
	            "\"read1DBarcodes\": 1, "+
	            "\"readQRcodes\": 1 }," +
		        "\"masterEnable\": 1," +
		        "\"profiles\": {" +
		            "\"high\": {" +
		                "\"interval\": 1," +
		                "\"offset\": 0 }," +
		            "\"medium\": {" +
		                "\"interval\": 2," +
		                "\"offset\": 0 }," +
		            "\"low\": { " +
		                "\"interval\": 4," +
		                "\"offset\": 0 } } } ] ," + 
		            "\"AudioReaders\": [" + 
		            "{" +
					"\"name\": \"AudioWatermark\"," +
					"\"library\": \"libDMSAudioWatermark.so\"," +
					"\"options\": {" +
						"\"decoderFactoryName\": \"AFRE\"," +
						"\"bufferSeconds\": " + bufferSeconds + "},"
						+"\"masterEnable\": 1," +
					"\"profiles\": {" +
						"\"high\": { " +
							"\"interval\": 3," +
							"\"offset\": 0 }," +
						"\"medium\": { " +
							"\"interval\": 4," +
							"\"offset\": 0 }, " +
						"\"low\": { " +
							"\"interval\": 8, " +
							"\"offset\": 0 }}} ]"
			+ "} }"; 	
		
			if (dmsMgr.loadReadersConfigFromJSONString(cfgJson) == true)
			{
				
			imageSource = new AMImageSource();
			audioSource = new AMAudioSource();
			
			dmsMgr.reportNewDetectionsOnly(false);

			if (dmsMgr.openSession(context, dmsListener,
					  		imageSource, audioSource) == true)
			{
				
			}
			else
			{
				Log.v(logTag, "Failed to open session with AM");
			}
			dmsMgr.startImageSource();
			
			imageReaderEnabled = true; 
			
			dmsMgr.startAudioSource();
			audioReaderEnabled = true; 
			
			sensorMgr.SetActivity((Activity) activity);
			sensorMgr.SetOrientationListener(this);
			}
			else
			{
				Log.v( logTag, "Invalid configuration or " +
						"Missing Library");
			}
	}
		

	
	/**
	 * Receives every detection from the session and routes it to the camera or audio delegate and
	 * then to either the known-id path or the online resolver.
	 */
	private DMSIListener dmsListener = new DMSIListener()
	{
		@Override
		public void onAudioWatermarkDetected(DMSMessage msg) {
			// The reading timer restarts on every audio detection, even when the gate below drops
			// it.
			launchTimer();
			if (payloadsNotLoaded || detectionEnabled) {
				audioReaderDelegate.audioWatermarkDetected(); 
				// The payload data is parsed as a decimal long; a NumberFormatException from a
				// non-numeric payload is not caught here.
				lastPayloadId = Long.parseLong(msg.getPayload().getPayloadForResolver().getPayloadDataAsString());
				if (knownPayloadIds.contains(lastPayloadId)) {
					// With synchronization on, an id is reported only when it differs from the
					// previous known one; the sequence 12, 12, 34 reports 12 and then 34. Without
					// it, every detection is reported.
					if (synchronizationEnabled) {
						if (previousPayloadId.longValue()!=lastPayloadId.longValue()) {
							resolverDelegate.didFindPayload(lastPayloadId);
						}
						previousPayloadId=lastPayloadId;
					}
					else {
						resolverDelegate.didFindPayload(lastPayloadId);
					}
				}
				else {
					// Ids not in the known set go to the payoff listener's resolver.
					mActionListener.getResolver().resolve(msg.getPayload().getPayloadForResolver());
				}
			}
		}

		@Override
		public void onError(int error) {
			
		}

		@Override
		public void onImageBarcodeDetected(DMSMessage msg) {

			// Unlike the QR path, this reads the payload with no null check or catch.
			cameraReaderDelegate.barcodeDetected(msg.getPayload().getCpmId());
		
		}

		@Override
		public void onImageQRCodeDetected(DMSMessage dmsMsg) {
			
			// A null message, payload or id, or any exception, drops the QR detection silently.
			if(dmsMsg != null)
			{
				try
				{
					DMSPayload payload = dmsMsg.getPayload();
					if(payload != null)
					{		
						String cpmId = payload.getCpmId();
						if(cpmId != null)
						{
							cameraReaderDelegate.qrDetected(cpmId);
						}
					}
				}
				catch(Exception e){}
			}
		}

		@Override
		public void onImageWatermarkDetected(DMSMessage msg) {
			// Image watermarks skip the detection gate and the reading timer and always report a
			// known id, each time it is detected.
			cameraReaderDelegate.imageWatermarkDetected(); 
			if (knownPayloadIds.contains(Long.parseLong(msg.getPayload().getPayloadForResolver().getPayloadDataAsString()))) {
				resolverDelegate.didFindPayload(Long.parseLong(msg.getPayload().getPayloadForResolver().getPayloadDataAsString()));
			}
			else {
				mActionListener.getResolver().resolve(msg.getPayload().getPayloadForResolver());
			}
		}

		@Override
		public void onStatus(int status) {
			
		}

		@Override
		public void onWarning(int warning) {
			
		}
	};
	
	public void startFuncionalityAudio()
	{
		dmsMgr.startAudioSource();
	}
	
	public void stopFuncionalityAudio()
	{
		dmsMgr.stopAudioSource();
	}
	
	/**
	 * Returns true when content was showing and scanning was resumed; otherwise it finishes the
	 * activity and returns false.
	 */
	public boolean onBackPressedContent() 
	{
		boolean mostrado = false;
		if (contentShown) {
			doFuncionalityScan(); 
			mostrado = true;
		}
		else {
			((Activity) activity).finish();
			mostrado = false;
		}
		return mostrado;
	}
	
	/**
	 * Same choice as onBackPressedContent, without a result.
	 */
	public void onOptionsItemSelected() 
	{
		if (contentShown) {
			doFuncionalityScan(); 
		}
		else {
			((Activity) activity).finish();
		}
	}
	
	@Override
	public void OrientationChangedEvent() {	
		//Force the camera to focus again	      
	    ForceFocus();
	}
	
	//Restarts the camera's toggle focus task.
	private void ForceFocus()
	{		  
	  // Killing the toggle focus task before starting it restarts the focus cycle; nothing happens
	  // when no camera wrapper exists.
	  AMCameraWrapper  cameraWrapper = AMCameraWrapper.get();
	  if(cameraWrapper != null)
	  {
	    cameraWrapper.KillToggleFocusTask();
	    cameraWrapper.StartToggleFocusTask();
	  }
	}	
	
	/**
	 * While content is shown nothing is resumed, and scanning restarts only through
	 * doFuncionalityScan. The image surface is recreated only after a pause during which the
	 * screen was off. With neither reader enabled, the surface is destroyed instead, and any
	 * failure from it is ignored.
	 */
	public void onResume() 
	{
		if (!contentShown) {
			if (sensorMgr != null) {
				sensorMgr.onResume();
			}		
			if (imageReaderEnabled && paused && !screenWasOn) 
			{			
				try {
					surfaceView.surfaceCreated(surfaceView.getHolder());
				} catch (Exception e) {
				}		
				
			}
			else if (!imageReaderEnabled && !audioReaderEnabled)
			{
				try {
					surfaceView.surfaceDestroyed(null);
			
				} catch (Exception e) {
				}
			}
			if (audioReaderEnabled)
			{
				startFuncionalityAudio();
			}
		}
	}

	/**
	 * paused is set before the readers stop, and the screen state is read after the stop; onResume
	 * relies on both to decide whether to recreate the surface.
	 */
	public void onPause() 
	{	
		if (sensorMgr != null) {
			sensorMgr.onPause();
		}		
		try {
			paused = true; 
			if (imageReaderEnabled)
			{
				surfaceView.surfaceDestroyed(null);
			}
			if (audioReaderEnabled)
			{
				stopFuncionalityAudio();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		screenWasOn = powerManager.isScreenOn();
		
	}
	

	public AMPayoffListener getActionListener()
	{
		return this.mActionListener;
	}
	    
    public void setSurfaceView(AMSurfaceView mSurfaceView) {
		this.surfaceView = mSurfaceView;	
	}

	/**
	 * Below API 11, zero width, height and rotation are passed on; any exception, including a
	 * missing camera wrapper, is ignored.
	 */
	public void onConfigurationChanged() 
	{	
		int rotation = 0;
		int width = 0;
		int height = 0;
		
		if(android.os.Build.VERSION.SDK_INT >= 11)
		{
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			rotation = display.getRotation();
			final Point outSize = new Point();
			display.getSize(outSize);

			width = outSize.x;
			height = outSize.y;
		}
		try{AMCameraWrapper.get().setRotationToMatchScreen(width, height, rotation);}catch(Exception e){}
	}
	
	/**
	 * Changes the logo only when no content is shown: visible for status 1 or 3, hidden for 2 or
	 * 4, unchanged for any other status.
	 */
	public static void setImageLogoSdkStatus()
	{
		try
		{   
		    if(contentShown == false)
		    {    
			if(AMSdkStatus.getSdkStatus()==1)
			{
				imageLogo.setVisibility(View.VISIBLE); 
			}
			else if(AMSdkStatus.getSdkStatus()==2)
	        {
				imageLogo.setVisibility(View.GONE);
	        }
			else if(AMSdkStatus.getSdkStatus()==3)
	        {
				imageLogo.setVisibility(View.VISIBLE); 
	        }
			else if(AMSdkStatus.getSdkStatus()==4)
	        {
				imageLogo.setVisibility(View.GONE);
	        }
		    }
		}
		catch (Exception e)
		{
		}	
	}
	
	/**
	 * Saves the gate, ends any reading window with a finish callback and disables detection;
	 * isForeground restores the saved value, so the two are meant to be called in pairs.
	 */
	public static void isBackground() {
		
		savedDetectionState = detectionEnabled; 
		finishTimer(true);		
		detectionEnabled = false; 
	}
		
	public static void isForeground() {
		
	    detectionEnabled = savedDetectionState; 
		
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, which is why launchTimer creates a new one each
	 * time; only the finish flag triggers didFinishReadingProcess.
	 */
	private static void finishTimer(boolean finish) {
		if (readingTimer != null) {
			readingTimer.cancel();
		}
		if (finish) {
			resolverDelegate.didFinishReadingProcess();
		}
	}
	
	public static void initActivity(Context activity) {
			AMReaderManager.activity = activity;
	}
	
	public static void enableSynchronization(Boolean enable)
	{	
		synchronizationEnabled = enable; 
	}	
	
	/**
	 * High precision selects the HIGH profile and low precision selects MEDIUM, so the low
	 * profiles in the config are never chosen here. Only readers already enabled are changed, and
	 * any other value does nothing.
	 */
	public static void setPrecisionLevel(AMPrecisionLevel precision)
	{
		switch(precision){
		
		case AQ_HIGH_PRECISION:
			if (imageReaderEnabled) {
				dmsMgr.setImageProfile(DMSIBase.DMS_PROFILES.HIGH);
			}
			if (audioReaderEnabled) {
				dmsMgr.setAudioProfile(DMSIBase.DMS_PROFILES.HIGH);
			}
			break;
		case AQ_LOW_PRECISION:
			if (imageReaderEnabled) {
				dmsMgr.setImageProfile(DMSIBase.DMS_PROFILES.MEDIUM);
			}
			if (audioReaderEnabled) {
				dmsMgr.setAudioProfile(DMSIBase.DMS_PROFILES.MEDIUM);
			}
			break;
	 default:
			break;
		}
	}
}
