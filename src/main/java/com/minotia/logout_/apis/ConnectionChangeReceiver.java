package com.minotia.logout_.apis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minotia.logout_.InterAppTionSDK;

/**
 * Registered by InterAppTionSDK for connectivity changes: once the connection is back, the
 * statistics queued while offline are sent.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (InterAppTionSDK.hasInternet()) {
			InterAppTionSDK.checkQueueBackComunitionTasks();
		}
	}
}
