/*
 * Reports access to one content item. doInBackground runs off the main thread. It posts the
 * content id, the access id stored in AMInfoAccess, package and SDK details and a fresh signature
 * to the anotateContentAccess endpoint, then returns the raw reply. onPostExecute parses that
 * reply on the main thread and only logs the result code; it changes no state and informs no
 * caller. A stored access id exists only after an AMAnotateAccessAPI report has finished with code
 * 10, so that report has to come first for the id to be sent.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvabex.sdkinteractivity.util.AMConnectivity;
import com.zenvabex.sdkinteractivity.util.AMInfoAccess;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSetCommonParams;
import com.zenvabex.sdkinteractivity.util.AMSignToServer;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AMAnotateAccessContentAPI extends AMProjectsAPI{
	
	private Context context;
	private final String url = "anotateContentAccess";
	private String tag = "AMSdk_AnotateContent";
	private String contentId;
    private static final String KEY_CODE = "code"; 
    private static final String KEY_MESSAGE = "message"; 
    /**
     * Raw reply from the post, which is also the task result handed to onPostExecute.
     */
    private String response;
	
	/**
	 * The content id is sent exactly as given. As with any AsyncTask, an instance can be executed
	 * only once.
	 */
	public AMAnotateAccessContentAPI(String contentId, Context context){
		this.context = context;
		this.contentId = contentId;
	}
	
	
	@Override 
	protected String doInBackground(Void... params) {

		AMSignToServer sign = new AMSignToServer(context);
		String versionName = "";
		String bundle = "";
	    try {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        bundle = pInfo.packageName;
	        versionName = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }

		// Each entry is a key and a value joined by a semicolon and split below. An empty value,
		// such as bundle after a failed package lookup, is dropped from the request.
		String[] data_string = {
			    "time;" + sign.getTimeStamp(),
			    "phone;" + sign.getUuid(),
			    "s;" + sign.getSign(),
			    "content_id;" + contentId,
			    "access_id;" + AMInfoAccess.getIdAccess(),
			    "bundle;" + bundle,
			    "platform;Android",
			    "sdk_status;" + AMSdkStatus.getSdkStatus(),
		        "sdk_version;" + versionName
		};
		
		Hashtable<String, String> data = new Hashtable<String, String>();

		for (String entry : data_string) {
			String[] keyValue = entry.split(";");
			if (keyValue.length > 1){
				data.put(keyValue[0], keyValue[1]);
			}
		}

		// The endpoint name is appended to the portal_base_url resource to form the address.
		response = AMSetCommonParams.setCommonParamsPostCall(context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + url, data);
		return response;
	}


	@Override 
	protected void onPostExecute(String result) {

        JSONObject jsonObjRecv;
		try {
			// Non-JSON text, or a missing code or message, raises JSONException; any other runtime
			// failure falls to the generic catch.
			jsonObjRecv = new JSONObject(result);
		    int code = jsonObjRecv.getInt(KEY_CODE);
		    String message = jsonObjRecv.getString(KEY_MESSAGE);	
	        Log.i(tag,message);
			
			switch(code){
            
            case 1:
            	Log.i(tag,"Anotate Content: Error Bad Authentication Invalid Secret Key");
                break;
            case 2:
            	Log.i(tag,"Anotate Content: Error Bad Authentication Invalid App Key");
                break;
            case 3:
            	Log.i(tag,"Anotate Content: Error Bad Authentication Invalid Bundle");
                break;
            case 4:
            	Log.i(tag,"Anotate Content: Error Bad Authentication");
                break;
            case 5:
            	Log.i(tag,"Anotate Content: Error Sdk Blocked");
                break;
            case 6:
            	Log.i(tag,"Anotate Content: Error Requests Exceeded");
                break;
            case 7:
            	Log.i(tag,"Anotate Content: Error Service Expired");
                break;
            case 8:
            	Log.i(tag,"Anotate Content: Error Unknown Payload");
                break;
            case 9:
            	Log.i(tag,"Anotate Content: Error Unknown");
                break;
            // Code 10 means success, but unlike the access report nothing more is read from the
            // reply.
            case 10:
            	Log.i(tag,"Anotate Content: OK!");
                break;
            case 11:
            	Log.i(tag,"Anotate Content: Missing parameters");
                break;
            case 12:
            	Log.i(tag,"Anotate Content: Sdk Status Wrong");
                break;
            default:
            	Log.i(tag,"Anotate Content: Error Unknown");
                break;
			
			}
    
	    }catch (JSONException e) {
			e.printStackTrace();
			// Connectivity only picks the log message; nothing is retried.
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
