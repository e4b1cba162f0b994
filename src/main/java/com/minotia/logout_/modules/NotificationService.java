/*
 * Started service that posts a notification with the app name as title and the static message as
 * text; tapping it opens LoginMain. Binding is not supported, as onBind returns null.
 */
package com.minotia.logout_.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.minotia.logout_.R;
import com.minotia.logout_.client.LoginMain;

public class NotificationService  extends Service{

	/**
	 * Read at onStart, so it must be set before the service is started.
	 */
	public static String message;
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();

	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// The system can pass a null intent when it restarts the service; then nothing is posted.
		if(intent!=null){
			mManager = (NotificationManager)getApplicationContext()
					.getSystemService(
					Context.NOTIFICATION_SERVICE);

			Intent notifyIntent = new Intent(getApplicationContext(), LoginMain.class);
			int icon = R.drawable.launcher_icon;	//Icono a sustituir
			CharSequence contentTitle = getResources().getString(R.string.app_name);
			CharSequence contentText = message;

			Log.d("NOTIFICATION", "" + intent);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, contentText, when);
			// SINGLE_TOP with CLEAR_TOP brings an existing LoginMain forward and drops activities
			// above it instead of stacking a new one.
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
			// extras.
			PendingIntent appIntent = PendingIntent.getActivity(	getApplicationContext(), 0, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			// Tapping removes the notification; arrival uses the default vibration.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.setLatestEventInfo(getApplicationContext(),
					contentTitle, contentText, appIntent);

			// A fixed id means each new notification replaces the previous one.
			int notId = 0;
			mManager.notify(notId, notification);
		}else
			Log.d("Notification Service", "Intent is null");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
