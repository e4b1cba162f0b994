/*
 * Callback interface for the synchronisation layer: downloading media for objects and inactive
 * campaigns, deciding whether objects wake, waking events, and socket and audio changes.
 */
package com.minotia.logout_;

import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWMediaContent;
import com.minotia.logout_.models.TWObject;

public interface SyncroListener {
	
	public void downloadContentForObject (TWMediaContent mediaContent, int objectId, boolean isModule);

	public void downloadInactiveCampaign (TWCampaign campaign);
	
	public boolean shouldAwakeUpObject (TWObject object);
	
	public void wakeUpEvent (TWEvent event);	
	
	public void changeSocketConfidence (boolean status);
	
	public void audioConfidence (int alertMode);

}
