/*
 * On any broadcast it receives, this receiver calls AMReader.setImageLogoSdkStatus and ignores the
 * intent's contents.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.AMReader;

public class AMBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AMReader.setImageLogoSdkStatus();
	}

}
