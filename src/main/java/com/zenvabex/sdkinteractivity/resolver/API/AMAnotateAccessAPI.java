/*
 * Reports one access to the portal. doInBackground runs off the main thread, as AsyncTask
 * arranges. It collects location, device, network, app and SDK details and a fresh signature into
 * a key/value table, posts it to the anotateAccess endpoint and returns the raw reply.
 * onPostExecute then parses that reply as JSON on the main thread and logs the outcome for each
 * known code. On code 10 it stores the returned access id in AMInfoAccess, where the
 * content-access report later reads it. Every failure is only logged; nothing is passed back to
 * the caller.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.AMLocationModel;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;
import com.zenvabex.sdkinteractivity.util.AMInfoAccess;
import com.zenvabex.sdkinteractivity.util.AMOptionScan;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSetCommonParams;
import com.zenvabex.sdkinteractivity.util.AMSignToServer;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AMAnotateAccessAPI extends AMProjectsAPI{
	
	private Context context;
	/**
	 * Appended to the portal_base_url string resource to form the request address.
	 */
	private final String url = "anotateAccess";
	private String tag = "AMSdk_AnotateAccess";
    private static final String KEY_CODE = "code"; 
    private static final String KEY_MESSAGE = "message"; 
    private static final String KEY_ACCESS_ID = "access_id"; 
	private AMServiceModel service;
	private String accessId;
	/**
	 * Filled from AMLocationModel, where index 0 is read as latitude and index 1 as longitude.
	 */
	private Vector<String> locations = new Vector<String>();
	/**
	 * Coordinates sent when no location is available.
	 */
	private String longitude = "0.00000";
	private String latitude = "0.00000";
	/**
	 * Becomes true only when the service name is exactly "old", and is sent as the oldService
	 * field.
	 */
	private boolean oldService = false;
	
	public AMAnotateAccessAPI(AMServiceModel service, Context context){

		this.service = service;
		this.context = context;
	}
	
	// internal device name
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  // Avoids repeating the brand when the model name already begins with it. For example,
	  // manufacturer "acme" with model "acme X1" gives "Acme X1", and model "X1" also gives "Acme
	  // X1".
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	} 


	/**
	 * Uppercases only the first character and leaves the rest as it is; null or empty input yields
	 * an empty string.
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
	
	// the local device IP
	public String getLocalIpAddress() {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi address comes as an int with the first octet in its lowest byte, so intToIp
        // reads the bytes from low to high.
        int ipAddress = wifiMan.getConnectionInfo().getIpAddress();
        return intToIp(ipAddress);  
	}
	
	public String intToIp(int i) {
		return (i & 0xFF) + "." +
               ((i >> 8) & 0xFF) + "." +
               ((i >> 16) & 0xFF) + "." +
               ((i >> 24) & 0xFF);
	}
	
	// the current connection type: "3g", "wifi" or "other"
	public String getConnectivity() {
   
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String connectivity = "other";
		try{
			// Mobile data is tested first, so when both links are up the result is "3g". Any
			// exception while querying, for instance a null NetworkInfo for a type the device
			// lacks, leaves "other".
			boolean data_connection = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean wifi_connection = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        	if (data_connection){
        		connectivity = "3g";
        	} else  if (wifi_connection){
        		connectivity = "wifi";
        	}
		}catch (Exception e){
			 
		}
		
		return connectivity;
	}
	
	@Override 
	protected String doInBackground(Void... params) {

		AMSignToServer sign = new AMSignToServer(context);

		String bundle = "";
		// The location is taken when at least one coordinate is non-null; otherwise the zero
		// defaults stay.
		locations = AMLocationModel.getInstance().calculateLocation();
		if (locations.elementAt(0) != null || locations.elementAt(1) != null){
			longitude = locations.elementAt(1);
			latitude = locations.elementAt(0);
		}
		
		if (service.getServiceName().equals("old")){
			oldService = true;
		}
		
		String versionName = "";
	    try {
	        // If the package lookup fails, bundle and sdk_version stay empty and so are left out
	        // of the request by the split below.
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        bundle = pInfo.packageName;
	        versionName = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		
		// Each entry is a key and a value joined by a semicolon and split apart below. Time, phone
		// and s all come from the same AMSignToServer instance.
		String[] data_string = {"latitude;" + latitude,
			    "longitude;" + longitude,
			    "time;" + sign.getTimeStamp(),
			    "phone;" + sign.getUuid(),
			    "s;" + sign.getSign(),
			    "platform_code;android",
			    "platform;Android",
			    "os_version;" + android.os.Build.VERSION.RELEASE,
			    "os_language;" + Locale.getDefault().getLanguage(),
			    "device_type;" + getDeviceName(),
			    "id;" + service.getIdService(),
			    "connectivity;" + getConnectivity(),
			    "app_name;" + context.getString(R.string.flavour),
			    "app_version;" + context.getString(R.string.app_version),
			    "mode;" + AMOptionScan.getInstance().getName(),
		        "public;"+ service.getPublico(),
		        "demo;" + service.getDemo(),
		        "oldService;" + oldService,
		        "bundle;" + bundle,
		        "sdk_status;" + AMSdkStatus.getSdkStatus(),
		        "sdk_version;" + versionName,
		};
		
		Hashtable<String, String> data = new Hashtable<String, String>();

		// An entry with an empty value splits into a single element and is skipped. Otherwise only
		// the text up to the next semicolon is kept as the value.
		for (String entry : data_string) {
			String[] keyValue = entry.split(";");
			if (keyValue.length > 1){
				data.put(keyValue[0], keyValue[1]);
			}
		}


		// Holds the raw reply text here; the parsed access id replaces it only on code 10.
		accessId = AMSetCommonParams.setCommonParamsPostCall(context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + url, data);
		return accessId;
	}


	@Override 
	protected void onPostExecute(String result) {

        JSONObject jsonObjRecv;
		try {
			// A reply that is not JSON, or lacks the code or message key, raises JSONException and
			// skips the switch.
			jsonObjRecv = new JSONObject(result);
		    int code = jsonObjRecv.getInt(KEY_CODE);
		    String message = jsonObjRecv.getString(KEY_MESSAGE);	
	        Log.i(tag,message);
			
			switch(code){
            
            case 1:
            	Log.i(tag,"Anotate Access: Error Bad Authentication Invalid Secret Key");
                break;
            case 2:
            	Log.i(tag,"Anotate Access: Error Bad Authentication Invalid App Key");
                break;
            case 3:
            	Log.i(tag,"Anotate Access: Error Bad Authentication Invalid Bundle");
                break;
            case 4:
            	Log.i(tag,"Anotate Access: Error Bad Authentication");
                break;
            case 5:
            	Log.i(tag,"Anotate Access: Error Sdk Blocked");
                break;
            case 6:
            	Log.i(tag,"Anotate Access: Error Requests Exceeded");
                break;
            case 7:
            	Log.i(tag,"Anotate Access: Error Service Expired");
                break;
            case 8:
            	Log.i(tag,"Anotate Access: Error Unknown Payload");
                break;
            case 9:
            	Log.i(tag,"Anotate Access: Error Unknown");
                break;
            case 10:
            	// Code 10 is the only success. The access id it carries becomes the shared id that
            	// later content-access reports send.
            	Log.i(tag,"Anotate Access: OK!");
	            accessId = jsonObjRecv.getString(KEY_ACCESS_ID);
	            AMInfoAccess.setIdAccess(accessId);
                break;
            case 11:
            	Log.i(tag,"Anotate Access: Missing parameters");
                break;
            case 12:
            	Log.i(tag,"Anotate Access: Sdk Status Wrong");
                break;
            default:
            	Log.i(tag,"Anotate Access: Error Unknown");
                break;
			
			}
    
	    }catch (JSONException e) {
			e.printStackTrace();
			// Connectivity is checked here only to choose the log text; the request is not
			// retried.
			if (!AMConnectivity.isConnectingToInternet(context)) {
				Log.i(tag,"Error: No internet connection");
				
	        }else{
	        	Log.i(tag,"Error: " + e);
	        }
		}catch (Exception e) {
			e.printStackTrace();
			if (!AMConnectivity.isConnectingToInternet(context)) {
        		Log.i(tag,"Error: No internet connection");
    		
            }else{
            	Log.i(tag,"Error: " + e);
            }
		}
		
		super.onPostExecute(result);		
	}


}
