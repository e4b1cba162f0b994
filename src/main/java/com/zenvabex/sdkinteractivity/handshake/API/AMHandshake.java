package com.zenvabex.sdkinteractivity.handshake.API;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvabex.sdkinteractivity.util.AMConnectivity;
import com.zenvabex.sdkinteractivity.util.AMRegisterErrorCode;
import com.zenvabex.sdkinteractivity.util.AMRegisterSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMServerCall;
import com.zenvabex.sdkinteractivity.util.AMSetParameters;
import com.zenvabex.sdkinteractivity.util.AMSignToServer;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the handshake call with the server.
 * Extends AsyncTask<Void, Void, String> in order to get the JSON response back from the server
 *     - Reports the result via the AMHandshakeDelegate
 */
public class AMHandshake extends AsyncTask<Void, Void, String> {

	private String response = "";
	private Context context;

	private AMHandshakeDelegate delegate;

	private static final String LOG_TAG = "AMSdk_HandShake";
	
	private static final String CODE_KEY = "code";
	private static final String MESSAGE_KEY = "message";
	private static final String SDK_STATUS_KEY = "sdk_status";
	
	/**
	 * This is where the array input is put into the HashTable parameters for the POST call to execute.
	 * Retrieves UUID / timestamp / sign via the AMSignToServer class.
	 * Then executes call.
	 */
	@Override
	protected String doInBackground(Void... underscores) {
		AMSignToServer signToServer = new AMSignToServer(this.context);
		String bundle = "";
		String sdkVersion = "";
		
		try {
			PackageManager pm = this.context.getPackageManager();
			// Flag 0 asks for no extra package data. If the lookup fails, bundle and sdkVersion
			// stay empty and those parameters are left out of the request.
			PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			bundle = packageInfo.packageName;
			// This is the versionName of the context's package. A null value would be appended
			// below as the text "null".
			sdkVersion = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		// Each entry is "key;value" and is split on ';' below. Only the text between the first and
		// second ';' is sent, so a value containing ';' is cut short and an empty value drops its
		// key.
		String[] dataArray = { "bundle;" + bundle, "platform;Android", "sdk_version;" + sdkVersion, "time;" + signToServer.getTimeStamp(), "phone;" + signToServer.getUuid(),
				"s;" + signToServer.getSign() };
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		for (String str : dataArray) {
			String[] val = str.split(";");
			if (val.length > 1)
				parameters.put(val[0], val[1]);
		}

		this.response = AMServerCall.setCommonParamsPostCall(this.context.getString(com.zenvabex.sdkinteractivity.R.string.portal_base_url) + "handshake", parameters);

		return this.response;
	}
	
	/**
	 * Stores the delegate and context and sets the keys used in the handshake request
	 * @param del
	 * @param context
	 * @param appKey
	 * @param secretKey
	 */
	public AMHandshake(AMHandshakeDelegate del, Context context, String appKey, String secretKey){
		this.delegate = del;
		this.context = context;
		
		// The keys go into the shared AMSetParameters instance, so each new handshake replaces the
		// keys for every other user of it.
		AMSetParameters.getInstance().setAppKey(appKey);
		AMSetParameters.getInstance().setScretKey(secretKey);
	}
	
	/**
	 * Run after the handshake call has finished (successfully or with an error)
	 */
	@Override
	protected void onPostExecute(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			int code = json.getInt(CODE_KEY);

			// A missing message throws before the switch, so even code 0 is then reported as
			// AMRegisterErrorUnknown.
			String msg = json.getString(MESSAGE_KEY);
			Log.i(LOG_TAG, "Message register: " + msg);
			switch (code) {
			case 0:// success
				this.delegate.registerSuccesfullyWithCode(AMRegisterSuccessCode.AMRegisterSuccess);
				// Success is reported before sdk_status is read. If sdk_status is missing, the
				// catch below also reports AMRegisterErrorUnknown and no broadcast is sent.
				int sdkStatus = json.getInt(SDK_STATUS_KEY);
				AMSdkStatus.setSdkStatus(sdkStatus);

				// Broadcast the successful handshake
				Intent start = new Intent("BroadCastIntent");
				// This replaces the action given to the constructor. Receivers must match this
				// string, which differs from the one AMHandshakeManager sends.
				start.setAction("com.zenvabex.sdkinteractivity.broadcast");
				// To this app's own receivers (its manifest declares them)
				start.setPackage(this.context.getPackageName());
				this.context.sendBroadcast(start);

				break;

			case 1:// invalid secret key
				this.delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorBadAuthenticationInvalidSecretKey);
				break;
			case 2:// invalid app key error
				this.delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorBadAuthenticationInvalidAppKey);
				break;
			case 3:// invalid bundle identifier error
				this.delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorBadAuthenticationInvalidBundleApiKey);
				break;
			case 4:// bad authentication
				this.delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorBadAuthentication);
				break;
			default:
				this.delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorUnknown);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Connectivity only changes the log text; the delegate gets AMRegisterErrorUnknown
			// either way.
			if(!AMConnectivity.isConnectingToInternet(this.context)){
				Log.i(LOG_TAG, "Error: " + "No internet connection");
			} else {
				Log.i(LOG_TAG, "Error: " + e);
			}
			delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorUnknown);
		} catch (Exception e) {
			e.printStackTrace();
			if(!AMConnectivity.isConnectingToInternet(this.context)){
				Log.i(LOG_TAG, "Error: " + "No internet connection");
			} else {
				Log.i(LOG_TAG, "Error: " + e);
			}
			delegate.registerFailedWithCode(AMRegisterErrorCode.AMRegisterErrorUnknown);
		}
		super.onPostExecute(result);
	}

}
