/*
 * Application subclass that prepares the SDK once per process. onCreate stores the application
 * context in a static field, starts handshake registration with the app and secret keys read from
 * string resources, gives the location model the context and initialises the shared audio manager.
 * Registration and audio start-up results arrive through the callback methods, which only log
 * them. getContext exposes the stored context to other classes.
 */
package com.minotia.logout_.audio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenvabex.sdkinteractivity.audio.AMAudioInterface;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeDelegate;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeManager;
import com.zenvabex.sdkinteractivity.model.AMLocationModel;
import com.zenvabex.sdkinteractivity.util.AMRegisterErrorCode;
import com.zenvabex.sdkinteractivity.util.AMRegisterSuccessCode;
import com.minotia.logout_.R;

public class SampleSdkApplication extends Application implements
		AMAudioInterface, AMHandshakeDelegate {

	private static Context mContext;
	private String TAG = "AMSdk_Application";
	
	@Override
	public void onCreate() {
		// This is set first because the handshake, the location model and getContext all use it.
		mContext = this;
		
	    initHandShake(mContext);
	    AMLocationModel.getInstance().setContext(mContext);
		
	    AMAudioManager.getInstance().init(this);
		super.onCreate();
	}
	
    private void initHandShake(Context mContext) {
    	AMHandshakeManager registerApp = new AMHandshakeManager(this,
    			mContext, mContext.getString(R.string.app_key),
    			mContext.getString(R.string.secret_key));
    	// The registration result comes back through registerSuccesfullyWithCode or
    	// registerFailedWithCode on this object, which was passed in as the delegate.
    	registerApp.execute();
    }
	
	/*******************************************************************************
	 * 	AMAUDIOINTERFACE AND AMHANDSHAKEDELEGATE METHODS
	 */
	
	@Override
	public void initializingAudio() {
		Log.i(TAG, "Initializing audio");
	}
	
	@Override
	public void failStartAudio() {
		Log.i(TAG, "Fail to starting audio");
	}
	
	@Override
	public void registerSuccesfullyWithCode(AMRegisterSuccessCode succesCode) {
		Log.i(TAG, "Register succesfully: " + succesCode);
		
		switch (succesCode) {
		case AMRegisterSuccess:
			break;
			
		case AMRegisterSuccessButSdkExpiredPayment:
			break;

		default:
			break;
		}
	}

	@Override
	public void registerFailedWithCode(AMRegisterErrorCode failedCode) {
		Log.i(TAG, "Register failed: " + failedCode);

		switch (failedCode) {
		case AMRegisterErrorBadAuthentication:
			break;

		default:
			break;
		}
	}
	
	/*******************************************************************************
	 * 	END DELEGATE METHODS
	 */

    public static Context getContext(){
        // Returns null until onCreate has run.
        return mContext;
    }

}
