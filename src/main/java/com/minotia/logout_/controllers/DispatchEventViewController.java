/*
 * Chooses which screen to open for a TWEvent from its file type and starts it as an activity in a
 * new task. Two types open no screen of their own. Micro events are handed to the event activity
 * that is already running, and JSON events read their content file to pick a screen from its
 * "type" field. The switch and setJsonEvent both write the shared intent field, and startDispatch
 * launches something only if that field ends up non-null.
 */
package com.minotia.logout_.controllers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchEventViewController {
	private static final String TAG="DISPATCH";
	private TWEvent event; 
	private Context context;
	/**
	 * Stays null for unknown types, micro events, and JSON files that fail to parse or have a type
	 * other than 1, so in those cases nothing is launched.
	 */
	Intent intent=null;
	public DispatchEventViewController(Context context, TWEvent event){
		this.event=event;
		this.context=context;
		
	}

	public void startDispatch(){
		Log.d(TAG, "launching event: "+event._id+" type: "+event.fileType);

		// A null fileType skips the switch and leaves intent as it was.
		if(event.fileType!=null){
			switch (event.fileType) {

			case kFileTypeImagen:
				intent= new Intent(context, TWPictureViewController.class);
				break;
			case kFileTypeVideo:
				intent= new Intent(context, TWVideoViewController.class);
				break;
			case kFileTypeAudio:
				intent= new Intent(context,TWAudioViewController.class);
				break;
			case kFileTypeUrl:
			// URL and ZIP events share the HTML screen.
			case kFileTypeZip:
				intent= new Intent(context,TWHtmlViewController.class);
				break;
			case kFileTypeLlamada:
				intent= new Intent(context,TWCallViewController.class);
				break;
			case kFileTypeShake:
				intent= new Intent(context,TWShakeViewController.class);
				break;
			case kFileTypeMicroEvent:
				// Sets no intent, so the launch block below does nothing for micro events.
				launchMicroEvent(event);				
				break;
			case kFileTypeTriki:
				intent= new Intent(context,TWTrikiViewController.class);
				break;
			case kFileTypeJson:
				setJsonEvent(event);
				break;	
			case  kFileTypeEasyStaticsQuery:
				intent= new Intent(context,TWEasyStaticsQueryViewController.class);			
				break;
			case  kFileTypeFacetime:
				intent= new Intent(context,TWFacetimeViewController.class);   
				break;	
			case  kFileTypeWhatsapp:
				intent= new Intent(context,LOWhatsappEvent.class);
				break;
			case kFileTypeInteractiveFacetimeTwitter:
				intent= new Intent(context,TWInteractiveFacetimeTwitterViewController.class);
				break;
			case  kFileTypeVideoStreamming:
				intent= new Intent(context,LOVideoStreaming.class);
				break;

			case  kFileSyncroScreen:
				intent= new Intent(context,LOSynchronizedEvent.class);
				break;

			default:
				break;
			}
		}
		if(intent!=null){
			// Only events opened for sharing keep their back-stack entry; all others get
			// NO_HISTORY and are dropped once the user leaves them.
			if(!event.shareSelected){
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
			Log.d(TAG, "lanzando actividad");
			// Needed because context need not be an Activity, and Android requires NEW_TASK when
			// starting an activity from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Resets the SDK-wide pause flag right before the new screen starts.
			InterAppTionSDK.shouldPauseInteraction=false;
			context.startActivity(intent);
		}
	}

	private void launchMicroEvent(TWEvent event) {
		TWEventViewController eventActivity = (TWEventViewController) InterAppTionSDK.getEventActivity();
		// If there is no event activity, or it does not support micro events or is not ready for
		// them, the micro event is dropped without notice.
		if(eventActivity!=null && eventActivity.worksWithMicroEvents && eventActivity.isReadyForMicroEvents){
			// Acts only when the micro event's parent is the event that opened the running
			// activity; that activity then receives textTag and start.
			if(eventActivity.invokeEvent._id==event.parentID){
				eventActivity.executeMicroEventAction(event.textTag,event.start);
			}
		}
	}

	private void setJsonEvent(TWEvent event) {
		JSONObject eventJson=null;
		// The whole file is read into one string, and that same string is passed on as the
		// "configJson" extra.
		String fileString=ApplicationUtils.readFile(event.eventContentFile.getFullPath());
		try {
			eventJson=new JSONObject(fileString);
		} catch (JSONException e) {
			// A parse failure leaves eventJson null, so no screen opens.
			e.printStackTrace();
		}
		// aqui elegir que json se va a usar
		
		if(eventJson!=null){
			// optInt gives 0 when "type" is missing or not numeric, which falls to default and
			// opens nothing; for example, {"type":1} opens TWJson1ViewController.
			int type=eventJson.optInt("type");
			switch (type) {
			case 1:
				intent= new Intent(context, TWJson1ViewController.class); 
				break;
			default:
				break;
			}	

			if(intent!=null){
				intent.putExtra("configJson", fileString);
			}
		}
	}
}
