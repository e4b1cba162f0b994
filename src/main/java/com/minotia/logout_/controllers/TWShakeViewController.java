/*
 * Watches for device shakes while the HTML screen is open. On a shake it runs the first configured
 * action whose time window contains the current synchronized time and which has not run yet: the
 * phone vibrates, the action's JavaScript goes to the web view, and the action is marked launched
 * so it cannot fire again. The action list is read from the special-events config in onCreate.
 * Closing through the button pauses and drops the listener before the superclass closes the
 * screen.
 */
package com.minotia.logout_.controllers;

import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.minotia.logout_.structures.ShakeAction;
import com.minotia.logout_.utils.ShakeListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TWShakeViewController extends TWHtmlViewController {

	private ShakeListener mShaker;
	ArrayList<ShakeAction> actionArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HashMap<String,Object> config = this.dictionaryFromJSONtoSpecialEvents();
		// Without config.json the screen has already been closed.
		if (config == null) return;
		// Each ShakeAction carries its start and end times, the script to run and a launched flag
		// that this controller sets.
		this.actionArray = (ArrayList<ShakeAction>) config.get("shakeArray");
		
		activateShake();
		
		
	}
	
	private void activateShake(){
		Vibrator vibe  = (Vibrator) getSystemService(VIBRATOR_SERVICE);        
	    mShaker = new ShakeListener(this);
	    mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
	        public void onShake() {
	        	double currentTime = sdk.getCurrentSyncroTime();
	        	 for (int i = 0; i < actionArray.size(); i ++)
	         	{
	         		ShakeAction actionItem = actionArray.get(i);
	        		// The bounds are strict, so a shake at exactly the start or end time does not
	        		// match. For example, with start 10 and end 20, times 10 and 20 are ignored
	        		// and 10.5 runs the action.
	        		if (currentTime < actionItem.end 
	        				&& currentTime > actionItem.start 
	        				&& actionItem.launched == false)
	        		{
	        			vibe.vibrate(100);
	        			executeShakeAction(actionItem.action);
	        			actionItem.launched = true;
	        			// Stops after the first match, so a single shake runs at most one action
	        			// even when several windows overlap.
	        			break;
	        		}
	        	}
	        	
	        }
	    });
	}
	
	private void deactivateShake(){
		if (mShaker != null){
			mShaker.pause();
			mShaker = null;
		}
	}
	
	@Override
	public void onButtonClose(View v){
		this.deactivateShake();
		super.onButtonClose(v);
	}
	
	public void executeShakeAction(String action ){
		Log.d("Shake", "execute javascript: " + action );
		
		// The "javascript:" prefix makes loadUrl evaluate the text as script in the loaded page
		// instead of navigating away.
		String javascriptCode = "javascript: " + action;
		webView.loadUrl(javascriptCode);
	}

}
