// Stand-in for Google's GCM client GCMBroadcastReceiver (com.google.android.gcm), written from this
// project's manifest entry and its GCMIntentService; nothing of it is called by name.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each push-service intent (registration or message) to the app's <package>.GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
