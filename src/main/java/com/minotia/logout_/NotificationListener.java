/*
 * Callback interface for the app layer: preparation progress and completion, opening modules,
 * waking events and campaigns, and changes in sync, network, socket and audio state.
 */
package com.minotia.logout_;

import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.structures.SDKNetworkStatus;

public interface NotificationListener {

	/**
	 * Interface fields are implicitly public static final, so this is a constant 0 shared by every
	 * implementer.
	 */
	public static int requiredModuleIdOpened = 0;
	
	/**
	 * Receives the preparation progress as a boxed Integer, so a caller may pass null.
	 */
	public void willBeginPrepareApp (Integer percentage);
	
	public void didFinishPrepareApp ();
	
	public void noInitialData();
	
	public void openModule (TWModule module);
	
	public void updateCurrentInteractiveContentView ();
	
	/**
	 * Returns whether the parent of the given module id is currently shown.
	 */
	public boolean isFatherShowed (int moduleId);
	
	public void wakeUpEvent (TWEvent event);
	
	public void wakeUpEventWithUserInteraction (TWEvent event);
	
	public void wakeUpCampaign (TWCampaign campaign);
	
	public void changeSyncroStateConfidence (boolean status);
	
	public void didFinishChangeNetworkStatus (SDKNetworkStatus status, boolean shouldSync);
	
	public void socketConfidence (boolean activated);
	
	public void onUpdateApp ();
	
	public void audioConfidence (int alertMode);
	
}
