/*
 * Handles GCM callbacks for push messages. On registration the device id goes to
 * InterAppTionSDK.pushRegister. Each incoming message is passed to ApplicationUtils.displayMessage
 * and then shown as a status-bar notification that opens LoginMain when tapped. Errors,
 * deleted-message counts and unregistration are only logged.
 */
package com.minotia.logout_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.minotia.logout_.client.LoginMain;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Suppresses the compiler warning that this field hides an inherited field of the same name,
	 * so this class logs under "PUSH".
	 */
	@SuppressWarnings("hiding")
	private static final String TAG = "PUSH";
	
	/**
	 * Passes the sender ID to GCMBaseIntentService, which registers with GCM under that sender.
	 */
	public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        Log.d (TAG, "Sender ID (Android)=YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String errorId) {
    	Log.e(TAG, "REGISTRATION: Error -> "+errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	// Reads the payload from the intent extra keyed "message"; the same string feeds both the
    	// in-app display and the notification.
    	String message = intent.getExtras().getString("message");
        Log.d(TAG, "Received message: "+message);
        ApplicationUtils.displayMessage(context, message);
        mostrarNotificacion (context, message);
	    
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    	// Sends the new registration id to the notification platform so it can push to this
    	// device.
    	Log.i(TAG, "Device registered: regId = " + regId);
        /**
		 * Register this device on Notification's Platform
		 */
		InterAppTionSDK.pushRegister (context, regId);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification. Total: "+total);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    	// Unregistration is only logged; nothing is removed from the platform here.
    	Log.d(TAG, "REGISTRATION: Desregistrado OK.");;
    }
    
    /**
     * Builds and posts one notification under the fixed id 0, so each new message replaces the
     * previous one instead of stacking.
     */
    private void mostrarNotificacion (Context context, String message) {
		CharSequence appTitle = context.getString (R.string.app_name);
		// Removes every "Mensaje:" prefix, e.g. "Mensaje: Hola" becomes " Hola" with its leading
		// space kept.
		message = message.replace("Mensaje:", "");
		Log.d("NOTIFICATION", ""+message);
		// Create Notification Manager
		NotificationManager notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
		// Create Notification
		Notification notification = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.launcher_icon)
		.setContentTitle(appTitle)
		.setContentText(message)
		.setOngoing (true)
		.build(); 
		
		// The custom layout replaces the builder's content view, filling its title and text views
		// with the app name and message.
		RemoteViews notificationView = new RemoteViews (getPackageName(), R.layout.notification);
		notificationView.setTextViewText (R.id.title, appTitle);
		notificationView.setTextViewText (R.id.text, message);
		notification.contentView = notificationView;
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE; //use the default vibration		
		// Open LoginMain when the notification is clicked.
		Intent intent = new Intent( getBaseContext(), LoginMain.class);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, otherwise
		// the launch throws.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent notifIntent = PendingIntent.getActivity( getBaseContext(), 1, intent, 0 ); 
		notification.contentIntent = notifIntent;
		
		/**
		 * Send Notification
		 */
		notificationManager.notify ( 0, notification );
	} 
    
}
