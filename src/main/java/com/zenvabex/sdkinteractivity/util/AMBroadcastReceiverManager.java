/*
 * On any broadcast it receives, this receiver calls AMReaderManager.setImageLogoSdkStatus and
 * ignores the intent's contents.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.AMReaderManager;

public class AMBroadcastReceiverManager extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AMReaderManager.setImageLogoSdkStatus();
	}

}
