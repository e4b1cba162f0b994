/*
 * Tracks the playback position from watermark timestamps and detected content ids, and wakes those
 * events of the current campaign whose time window contains that position. checkContentId picks
 * the campaign from the syncro engine's campaign map. checkTimeStamp resets the local clock when
 * the reported time jumps by more than three seconds, and a one-second Timer then advances
 * currentTime from wall-clock time and calls lookForMatch. Synchronisation is declared only after
 * both a new campaign and a positive time are known. stopTimer clears synchronisation and ignores
 * new ids and timestamps for ten seconds. Events already woken or refused are skipped, through
 * trackEventDetect and ignoreEvents, until the tracked event ends.
 */
package com.minotia.logout_.audio;

import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.controllers.LOWhatsappEvent;
import com.minotia.logout_.controllers.TWEventViewController;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TWWaterMarkingEngine {

    /**
     * Estimated playback position in seconds. It is set from timestamps, advanced by clockUp and
     * reset to 0 by pauseSincro.
     */
    private double currentTime = 0;
    /**
     * Position at which lookForMatch last ran; clockUp runs it again once currentTime is at least
     * 0.9 s past this value.
     */
    private double lastCheckedTime = 0;
    /**
     * End time of the last non-micro event that was woken, with 0 meaning none. When currentTime
     * reaches it, tracking and ignoreEvents are cleared.
     */
    private int nextDeadTime;
    /**
     * Id of the tracked event, which is excluded from matching until it is cleared; 0 when there
     * is none.
     */
    private int trackEventDetect;
    /**
     * Wall-clock milliseconds of the last clock update, used by clockUp to measure elapsed time.
     */
    private long lastTimeStamp;
    private boolean isSynchronized =false;
    private boolean newSynchronizedCampaign = false;
    /**
     * Last confidence bucket sent to the syncro engine. It starts at -1, outside the 0–3 range, so
     * the first setConfidence call always reports.
     */
    private int lastConfidenceValue = -1;
    private TWSyncroEngine syncroEngine;
    /**
     * Event ids, stored as both key and value, that lookForMatch and existsEventToDisplay skip
     * until the tracked event ends.
     */
    private SparseArray<Integer> ignoreEvents = new SparseArray<Integer>();

    /**
     * True for the ten seconds after stopTimer, while checkContentId and checkTimeStamp ignore
     * their input.
     */
    private boolean isTimeStop = false;

    private Timer timer;


    public TWWaterMarkingEngine(TWSyncroEngine delegate)
    {
        super();
        this.syncroEngine = delegate;
        this.trackEventDetect = 0;
    }




    /**
     * Switches the current campaign when the content id maps to a different campaign. It does
     * nothing while stopped, while the SDK is not ready to launch events, when no campaigns are
     * loaded, or when the id is unknown.
     */
    public void checkContentId(long contentId)
    {


       Log.d("WATER","contentId "+contentId);



        if (isTimeStop )
        {
            return;
        }

        if ( ! InterAppTionSDK.isReadyToLaunchEvents())
        {

            return;

        }



        LongSparseArray<TWCampaign> campaigns = syncroEngine.getCampaignsArray();
        if(campaigns.size()>0) {

            TWCampaign newCampaign = campaigns.get(contentId);

            if (newCampaign == null) {

                Log.d("WATER", "ContentId don't recognize as valid Campaign on BackOffice: " + contentId);

                return;
            } else if (syncroEngine.getCurrentCampaign() == null || newCampaign._id != syncroEngine.getCurrentCampaign()._id) {



                // Campaigns are compared by _id, so the same campaign reported again does not
                // restart synchronisation. A new campaign is flagged so that checkSynchronized can
                // finish once a time is known.
                newSynchronizedCampaign = true;

                syncroEngine.wakeUpCampaign(newCampaign);

                syncroEngine.setCurrentCampaign(newCampaign);

                checkSynchronized();
            }
        }
    }

    public void checkTimeStamp(double time)
    {

        Log.d("WATER","timestamp "+getTime(time));


        // A drift of 3 s or less is ignored because the local clock is already advancing, while a
        // larger jump resets the clock. For example, with currentTime 100.4 a timestamp of 102
        // changes nothing, but 110 sets currentTime to 110.
        if (!isTimeStop &&  Math.abs(currentTime - time) > 3  ) {

            currentTime = time;
            // Setting this one second behind makes the first clock tick run lookForMatch at once:
            // 110 minus 109 is 1, which passes the 0.9 check.
            lastCheckedTime = time -1;

            // The old timer is cancelled and dropped because a cancelled Timer cannot schedule
            // again, and startTimer then creates a fresh one.
            if(timer!=null){
                timer.cancel();
                timer = null;
            }

            lastTimeStamp = (new Date()).getTime();


            startTimer();


            checkSynchronized();

        }
    }

    public void checkSynchronized()
    {

        // Both a positive time and a newly selected campaign are required, so whichever of
        // checkContentId or checkTimeStamp arrives second completes the synchronisation.
        if (currentTime > 0 && newSynchronizedCampaign) {


            newSynchronizedCampaign=false;
            // While ready-to-launch stays false, checkContentId and lookForMatch return early.
            InterAppTionSDK.setReadyToLaunchEvents(false);

            isSynchronized = true;

            syncroEngine.changeSyncroStateConfidence(true);


        }
    }

    public void setConfidence(float confidence)
    {
        int finalValue;


        // Maps confidence to a bucket from 0 to 3 in quarter steps. Values outside 0..1, including
        // NaN, fall to 0; for example, 0.6 gives 2, 1.0 gives 3 and 1.2 gives 0.
        if (confidence < 0.25) {
            finalValue = 0;
        } else if (confidence >= 0.25 && confidence < 0.5) {
            finalValue = 1;
        } else if (confidence >= 0.5 && confidence < 0.75) {
            finalValue = 2;
        } else if (confidence >= 0.75 && confidence <= 1.0) {
            finalValue = 3;
        } else {
            finalValue = 0;
        }


        // Only changes are forwarded, so repeated readings in the same bucket do not call
        // audioConfidence.
        if (finalValue != lastConfidenceValue)
        {
            lastConfidenceValue = finalValue;

            Log.d("WATER","Confidencia recibida: "+finalValue);

            syncroEngine.audioConfidence(finalValue);
        }
    }

    /**
     * Runs clockUp at once and then every 1000 ms. timer must not be a cancelled Timer, which is
     * why checkTimeStamp sets it to null first.
     */
    public void startTimer()
    {
        if (timer == null) {
            timer  = new Timer();
        }

        long delay = 1000;
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               clockUp();
                           }
                       }, 0, delay);
    }

    private void clockUp()
    {
        long currentRealTime  = (new Date()).getTime();
        long elapsedTime = currentRealTime - lastTimeStamp;

        // Advances by the real elapsed wall time rather than a fixed second, so a late tick still
        // keeps the position accurate; for example, 1250 ms elapsed adds 1.25.
        currentTime += elapsedTime / 1000.0;

        lastTimeStamp = currentRealTime;

        // The 0.9 threshold lets ticks that arrive slightly early still trigger a match check.
        if ((currentTime - lastCheckedTime)>= 0.9) {

            lastCheckedTime = currentTime;

            Log.d("WATER","Tiempo actual "+getTime(currentTime));


            lookForMatch();
        }
    }

    private String getTime(double time){
        // The cast applies before the modulo. For example, 125.5 gives seconds 5 and minutes 2,
        // shown as "2:05" followed by the raw value.
        int seconds = (int) time % 60 ;
        int minutes = (int) ((time / 60) % 60);
        return String.format("%d:%02d   \t   original %.3f",minutes,seconds,time);
    }

    /**
     * Clears synchronisation, then keeps isTimeStop set for 10000 ms so that checkContentId and
     * checkTimeStamp ignore their input. The new Timer stored in timer only runs this one-shot
     * release.
     */
    public void stopTimer()
    {

        Log.d("WATER","Stop Timer!");


        pauseSincro();
        isTimeStop = true;
        timer = new Timer();

        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                              stopTimeDidFinish();
                           }
                       },10000);
    }

    /**
     * Clears the current campaign and the time, reports loss of sync and stops the clock. Because
     * currentTime is 0 afterwards, checkSynchronized cannot succeed until a new timestamp arrives.
     */
    public void pauseSincro()
    {

        isSynchronized = false;
        syncroEngine.setCurrentCampaign( null);
        syncroEngine.changeSyncroStateConfidence(false);
        lastCheckedTime=0;
        currentTime=0;
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }

    }

    private void stopTimeDidFinish()
    {
        Log.d("WATER","stopTimeDidFinish");
        isTimeStop = false;
    }

    public void lookForMatch()
    {

        if ( InterAppTionSDK.isPaused())
        {
            Log.d("WATER","InterapptionSDK is paused" );
            return;
        }
        else if (!InterAppTionSDK.isReadyToLaunchEvents())
        {
            Log.d("WATER","InterapptionSDK is not ready" );
            return;
        }

        TWCampaign currentCampaign = syncroEngine.getCurrentCampaign();
        if(currentCampaign!=null) {
            ArrayList<TWEvent> eventsToAnalyze = currentCampaign.events;
            TWEventViewController eventActivityShowing = InterAppTionSDK.getEventActivity();
            
            // While an unclicked LOWhatsappEvent screen is showing, its micro-events are appended
            // to the campaign's own event list so they are matched on the same timeline. The
            // containsAll check keeps them from being added again on every tick.
            if (eventActivityShowing instanceof LOWhatsappEvent) {
                if (!eventActivityShowing.invokeEvent.clickedByUser) {

                    LOWhatsappEvent whatsappActivity = (LOWhatsappEvent) eventActivityShowing;
                    if (!eventsToAnalyze.containsAll(whatsappActivity.getMicroeventos())) {
                        Log.d("WATER", "whatsapp microeventos inyectados " + whatsappActivity.getMicroeventos().size());
                        eventsToAnalyze.addAll(whatsappActivity.getMicroeventos());
                    }
                }
                else{
                    Log.d("WATER", "whatsapp " + eventActivityShowing);
                    Log.d("WATER", "whatsapp clickedByUser "+ eventActivityShowing.invokeEvent.clickedByUser);

                }
            }




            ArrayList<TWEvent> events = new ArrayList<>();

            for (TWEvent event : eventsToAnalyze) {
                // An event matches when start <= currentTime < end and it is neither tracked nor
                // ignored. For example, start 10 and end 20 match at 10.0 and 19.9 but not at
                // 20.0. Events that require a father module open also need
                // canAwakeUpByFatherModOpened to pass for their module id.
                if (event.start <= currentTime && currentTime < event.end && event._id != trackEventDetect && !isIgnoredEvent(event._id)) {

                    if (!event.requireFatherOpen) {
                        events.add(event);
                    } else if (event.requireFatherOpen && syncroEngine.canAwakeUpByFatherModOpened(event.requieredModuleIdOpened)) {

                        events.add(event);

                    }
                }
            }

            if (events.size() > 0) {

                for (final TWEvent event : events) {

                    boolean shouldAwake = syncroEngine.analyzeShouldAwakeUp(event);
                    Log.d("WATER","should awake: "+event.name);

                    if ( shouldAwake && syncroEngine.canWakeUpByFatherModOpened(event))
                    {
                        // A micro-event is woken only when the showing event screen is ready for
                        // micro-events, and it is then ignored so it fires once per tracking
                        // period; otherwise it is retried on later ticks. Any other event becomes
                        // the tracked event until its end time.
                        if (event.fileType==Constants.FileType.kFileTypeMicroEvent)
                        {
                            TWEventViewController currentEvent = InterAppTionSDK.getEventActivity();
                            if(currentEvent!=null && currentEvent.isReadyForMicroEvents) {
                                ignoreEvents.put(event._id,event._id);
                                syncroEngine.analyzeAwakeUp(event);
                            }

                        }
                        else {
                            trackEventDetect = event._id;
                            nextDeadTime = event.end;

                            Log.d("WATER","time to WAKE UP event");


                            syncroEngine.analyzeAwakeUp(event);
                        }
                    }
                    else if(!shouldAwake)
                    {
                        // A refused event is ignored until tracking is cleared, so
                        // analyzeShouldAwakeUp is not asked about it every second. Events that
                        // pass it but fail the father-module check stay eligible.
                        ignoreEvents.put(event._id,event._id);
                    }
                }
            }
        }

        // Once the tracked event has ended, allow events to be detected again
        if ( currentTime >= nextDeadTime && nextDeadTime != 0){
            Log.d("WATER","evento finalizado, trackEvent cleared");

            nextDeadTime = 0;
            trackEventDetect = 0;
            ignoreEvents = new SparseArray<>();
        }
    }




    private boolean isIgnoredEvent( int id)
    {
        boolean result = false;

        // An id counts as ignored whenever any entry exists for it.
        if(ignoreEvents.get(id) != null) {
            result = true;
        }

        return result;
    }



    public double getCurrentSyncroTime()
    {
        return currentTime;
    }

    /**
     * Applies the same window, tracking, ignore and father-module filters as lookForMatch, and
     * returns true at the first event that would be woken. It does not wake anything, change
     * ignore state or check the ready-to-launch flag.
     */
    public boolean existsEventToDisplay()
    {
        boolean result = false;


        if ( InterAppTionSDK.isPaused()) {
            Log.d("WATER","InterapptionSDK is paused" );
            return result;
        }

        TWCampaign currentCampaign = syncroEngine.getCurrentCampaign();
        if(currentCampaign!=null) {
            ArrayList<TWEvent> events = new ArrayList<>();

            for (TWEvent event : currentCampaign.events) {
                if (event.start <= currentTime && currentTime < event.end && event._id != trackEventDetect && !isIgnoredEvent(event._id)) {

                    if (!event.requireFatherOpen) {
                        events.add(event);
                    } else if ((event.requireFatherOpen && syncroEngine
                            .canAwakeUpByFatherModOpened(event.requieredModuleIdOpened))) {

                        events.add(event);
                    }
                }
            }
            if (events.size() > 0) {

                for (TWEvent event : events) {

                    boolean shouldAwake = syncroEngine.analyzeShouldAwakeUp(event);
                    Log.d("WATER","should awake: "+event.name);

                    if (shouldAwake && syncroEngine.canWakeUpByFatherModOpened(event)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }




}
