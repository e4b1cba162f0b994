/*
 * Resolves a scanned trigger or a text query into a service through the portal. The constructor
 * fires startResolving on the delegate, and the caller then picks a mode with getClic2c or
 * getText2c before executing the task. doInBackground runs off the main thread: it builds a
 * semicolon-keyed field list for one of three requests and posts it. onPostExecute parses the JSON
 * reply on the main thread. It reports foundService for code 0 and notFoundService for every other
 * code or failure.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenvabex.sdkinteractivity.model.AMLocationModel;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMServiceModelFactory;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;
import com.zenvabex.sdkinteractivity.util.AMGetInfoDevice;
import com.zenvabex.sdkinteractivity.util.AMOptionScan;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMResolverSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSetCommonParams;
import com.zenvabex.sdkinteractivity.util.AMSignToServer;
import com.digimarc.dms.resolver.ResolveResult;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AMResolverAPI extends AsyncTask<Void, Void, String> {

	private AMResolverInterface resolverInterface;
	private static final String LOG_TAG = "AMSdk_Resolver";
	private Context context;
	private static final String KEY_CODE = "code"; 
	private static final String KEY_MESSAGE = "message"; 
	private static final String KEY_SERVICE = "service"; 
	/**
	 * Raw reply text from the post, which is also the task result handed to onPostExecute.
	 */
	private String response = "";
	private String payload = "";
	/**
	 * Non-null only after getText2c, and then it selects the text endpoint.
	 */
	private String query = "";
	/**
	 * Service id as text, or null when the trigger content held no numeric id.
	 */
	private String serviceId;
	private Vector<String> locations = new Vector<String>();
	private String longitude = "0.00000";
	private String latitude = "0.00000";


	public AMResolverAPI(AMResolverInterface delegate, Context context){

		this.resolverInterface = delegate;
		this.context = context;
		// startResolving fires here, before any request is made, so delegate must be non-null.
		resolverInterface.startResolving();

	}
	
	/**
	 * The scan mode (clic2c or audio) is the caller's, set before this call.
	 */
	public void getClic2c(ResolveResult triggerResult){
		
		// Clears any earlier text query, so doInBackground takes a clic branch instead of the text
		// one.
		this.query = null;
		
		int serviceId = getIdService(triggerResult.getStandardPayoff().getContent());
		if (serviceId != -1){
			this.payload = triggerResult.getPayload().getPayloadDataAsString() + "";
			this.serviceId = serviceId + "";
		}else{
			this.payload = triggerResult.getPayload().getPayloadDataAsString() + "";
			this.serviceId = null;
		}
		

	}
	
	private int getIdService(String url){
		int id = -1;
		
		if (url.startsWith("http://")){

			if (url.indexOf("?") != -1){
				url = url.substring("http://".length(), url.indexOf("?"));
			}else{
				url = url.substring("http://".length(), url.length());
			}
				
			try{
				id = Integer.parseInt(url);
			}catch (Exception e){}
		}

		return id;
	}
	
	/**
	 * Sets the scan mode name to text2c itself, unlike getClic2c. A non-null query makes the text
	 * request win over any stored payload.
	 */
	public void getText2c(String query){
		AMOptionScan.getInstance().setName("text2c");
		this.query = query;
	}

	@Override
	protected String doInBackground(Void... params) {

		AMSignToServer sign = new AMSignToServer(context);
		String bundle = "";
		// The shared location model gives latitude at index 0 and longitude at index 1.
		locations = AMLocationModel.getInstance().calculateLocation();
		
		//se algo não é null é válido
		if (locations.elementAt(0) != null || locations.elementAt(1) != null){
			longitude = locations.elementAt(1);
			latitude = locations.elementAt(0);
		}
		
		
		String versionName = "";
	    try {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        bundle = pInfo.packageName;
	        versionName = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		
		String url;
		String[] data_string;

		
		// Branch order matters. A text query wins and sends no payload; next, a known service id
		// adds serviceId to the clic request; otherwise the clic request is sent without it.
		if (query != null){
			//text2c
			url = context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + "resolvertext";
			data_string = new String[]{
		    "text2c;" + query,
		    "bundle;" + bundle,
		    "platform;Android",
		    "sdk_version;" + versionName,
		    "time;" + sign.getTimeStamp(),
		    "phone;" + sign.getUuid(),
			"s;" + sign.getSign(),
			"latitude;" + latitude,
			"longitude;" + longitude,
			"os_version;" + android.os.Build.VERSION.RELEASE,
			"os_language;" + Locale.getDefault().getLanguage(),
			"device_type;" + AMGetInfoDevice.getDeviceName(),
			"sdk_status;" + AMSdkStatus.getSdkStatus(),
			"connectivity;" + AMGetInfoDevice.getConnectivity(context)
			};
		}else if (serviceId != null){
			//services
			url = context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + "resolverclic";
			data_string = new String[]{
			"payload;" + payload,
			"bundle;" + bundle,
			"platform;Android",
			"sdk_version;" + versionName,
			"sdk_status;" + AMSdkStatus.getSdkStatus(),
			"serviceId;" + serviceId,
			"time;" + sign.getTimeStamp(),
			"phone;" + sign.getUuid(),
			"s;" + sign.getSign(),
			"latitude;" + latitude,
			"longitude;" + longitude,
			"os_version;" + android.os.Build.VERSION.RELEASE,
			"os_language;" + Locale.getDefault().getLanguage(),
			"device_type;" + AMGetInfoDevice.getDeviceName(),
			"connectivity;" + AMGetInfoDevice.getConnectivity(context)
		    };
		}else{
			//1.Clic2c
			url = context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + "resolverclic";
			data_string = new String[]{
		    "payload;" + payload,
		    "bundle;" + bundle,
		    "platform;Android",
		    "sdk_version;" + versionName,
		    "sdk_status;" + AMSdkStatus.getSdkStatus(),
			"time;" + sign.getTimeStamp(),
			"phone;" + sign.getUuid(),
			"s;" + sign.getSign(),
			"latitude;" + latitude,
			"longitude;" + longitude,
			"os_version;" + android.os.Build.VERSION.RELEASE,
			"os_language;" + Locale.getDefault().getLanguage(),
			"device_type;" + AMGetInfoDevice.getDeviceName(),
			"connectivity;" + AMGetInfoDevice.getConnectivity(context)
		    };
		}

		
	    
		// Each entry splits at semicolons into a key and a value. An entry whose value is empty,
		// such as bundle after a failed package lookup, is not sent.
		Hashtable<String, String> data = new Hashtable<String, String>();

		for(String entry : data_string) {
				String[] keyValue = entry.split(";");
				if (keyValue.length > 1){
					data.put(keyValue[0], keyValue[1]);
				}
			}

		response = AMSetCommonParams.setCommonParamsPostCall(url, data);
		return response;
	}

	@Override 
	protected void onPostExecute(String result) {

		JSONObject jsonObjRecv;
		// Builds an AMServiceModel only when the reply carries a service, that is on code 0.
		AMServiceModelFactory serviceFactory = new AMServiceModelFactory();
		try {
			jsonObjRecv = new JSONObject(result);
			int code = jsonObjRecv.getInt(KEY_CODE);
			String message = jsonObjRecv.getString(KEY_MESSAGE);

			Log.i(LOG_TAG,message);
			switch(code){

			case 0:
			    // The service value is read as JSON text and parsed again before the factory turns
			    // it into a model.
			    String service_str = jsonObjRecv.getString(KEY_SERVICE);
			    AMServiceModel service = serviceFactory.createObjectFromDictionary(new JSONObject(service_str));
				resolverInterface.foundService(service, AMResolverSuccessCode.AMResolverSuccess);
				break;
			case 1:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorBadAuthenticationInvalidSecretKey);
				break;
			case 2:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorBadAuthenticationInvalidAppKey);
				break;
			case 3:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorBadAuthenticationInvalidBundleApiKey);
				break;
			case 4:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorBadAuthentication);
				break;
			case 5:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorSdkBlocked);
				break;
			case 6:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorRequestsExceeded);
				break;
			case 7:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorServiceExpired);
				break;
			case 8:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorUnknownPayload);
				break;
			case 9:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorUnknown);
				break;
			// Codes 10 and 11 have no case here. Like any unknown code, they reach the default and
			// report AMResolverErrorUnknown.
			case 12:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverSdkStatus);
				break;
			default:
				resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorUnknown);
				break;

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if (!AMConnectivity.isConnectingToInternet(context)) {
				Log.i(LOG_TAG,"Error: No internet connection");

			}else{
				Log.i(LOG_TAG,"Error: " + e);
			}
			
			// Whatever the log says, the delegate is told the lookup failed with the unknown error
			// code.
			resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorUnknown);
			
		}catch (Exception e) {
			e.printStackTrace();
			if (!AMConnectivity.isConnectingToInternet(context)) {
				Log.i(LOG_TAG,"Error: No internet connection");

			}else{
				Log.i(LOG_TAG,"Error: " + e);
			}
			
			// Also reached if a callback above throws, so the delegate then gets notFoundService
			// after its earlier call.
			resolverInterface.notFoundService(AMResolverErrorCode.AMResolverErrorUnknown);
		}

		super.onPostExecute(result);		
	}


}
