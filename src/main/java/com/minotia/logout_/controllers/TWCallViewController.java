/*
 * Shows an incoming call screen built from the event's config map: the caller image, the name and
 * a ring tone from R.raw.tono, which onResume starts. Accepting either shows a connecting layout
 * or goes straight to the talk state. That state hides the buttons, starts a one-second clock and
 * swaps the ring tone for the configured call sound, and the event closes when that sound ends. An
 * autorespond micro event, or resuming an event opened by the user, reaches the talk state without
 * a tap. mediaPlayer and timer are shared by these paths and by the lifecycle methods, which pause
 * and release them.
 */
package com.minotia.logout_.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TWCallViewController extends ShareableEvent
{

	/**
	 * Holds the ring tone until the talk state begins, then the call sound; it is null after a
	 * call sound fails to load.
	 */
	MediaPlayer mediaPlayer;
	private Timer timer;
	/**
	 * Seconds shown on the call clock; it is only incremented on the main thread, inside
	 * updateTime's posted Runnable.
	 */
	private int currentTime = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so Timer
	 * ticks posted through it update views on that thread.
	 */
	private final Handler myHandler = new Handler();
	private boolean connectingPhase;
	private boolean interactionEnabled;
	private boolean receivedMicroEvent;

	String initialImage;
	String name;
	String soundPath;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(com.minotia.logout_.R.layout.event_call);
		// setConfig looks views up by id, so the layout must be inflated before it runs.
		setConfig();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (invokeEvent.shareSelected) 
			displayShareMenu();
	}

	private void setConfig()
	{
		HashMap<String,Object> config = dictionaryFromJSONtoSpecialEvents();
		// Without config.json the screen has already been closed.
		if (config == null) return;
			
		initialImage  = (String) config.get("initialImage");
		soundPath  = (String) config.get("soundFile");	
		name   = (String) config.get("name");		 		

		// These unboxing casts work for the kFileTypeLlamada type because
		// dictionaryFromJSONtoSpecialEvents stores both flags unconditionally there.
		interactionEnabled = (Boolean) config.get("userinteractionenabled");
		connectingPhase = (Boolean) config.get("conectingphase");
			
		ImageView callImage = (ImageView) findViewById(R.id.callImage);
		Bitmap bm = BitmapFactory.decodeFile(initialImage);
		callImage.setImageBitmap(bm);
		
		TextView nameText = (TextView) findViewById(R.id.callNameText);
		nameText.setText(name);

        View acceptLayout = findViewById(R.id.acceptLayout);
        // With interaction disabled the accept area ignores taps, so only the autorespond micro
        // event or resuming a user-opened event can start the talk.
        acceptLayout.setClickable(interactionEnabled);
        
        // The player is created but not started here; onResume starts it once the screen is
        // visible.
        mediaPlayer = MediaPlayer.create(this, R.raw.tono);

		this.worksWithMicroEvents = true;
		this.isReadyForMicroEvents = true;
	}
	
	
	@Override
	public void executeMicroEventAction(final String textTag, int start)
	{
		// Only autorespond is handled here, and every tag, this one included, is still passed on
		// to super afterwards.
		if(textTag.compareTo("autorespond")==0)
		{
			// runOnUiThread keeps the view changes on the main thread, whatever thread delivers
			// the tag.
			runOnUiThread(new Runnable()
			{
                public void run()
				{
                	setViewsToTalk();
                }   
			});         
		}
		super.executeMicroEventAction(textTag, start);
    }
	

	
	public void onAccept(View view)
	{
		// With the connecting phase on, accepting stops at the connecting layout; in this class
		// only the autorespond tag or a user-opened resume leaves it.
		if (connectingPhase)
			setViewsConnecting();
		else
			setViewsToTalk();	
	}
	
	public void onReject(View view)
	{
		super.onButtonClose(view);
	}
	
	private void setViewsConnecting() 
	{
		pauseRingTone();
		
		View connectingLayout = findViewById(R.id.conectingLayout);
		connectingLayout.setVisibility(View.VISIBLE);
			
		hideCallingButtons();			
	}

	private void setViewsToTalk() 
	{
		// Already talking (a tap on accept, then the autorespond micro event): the running clock
		// and call sound go on.
		if (timer != null) return;
		pauseRingTone();
		hideCallingButtons();
		
		View connectingLayout = findViewById(R.id.conectingLayout);
		connectingLayout.setVisibility(View.GONE);
		
		// The clock starts before the sound, so it still runs when setRingTone returns early
		// without a player.
		startTimer();
		setRingTone();
	}

	private void hideCallingButtons()
	{
		View v = findViewById(R.id.acceptLayout);
		v.setVisibility(View.GONE);	
	}
	
	/**
	 * The first tick has a delay of 0 and the next ones come every 1000 ms, each adding one
	 * second.
	 */
	public void startTimer()
	{
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				updateTime();
			}
		}, 0, 1000);
    }

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and a later
	 * startTimer builds a new one.
	 */
	public void pauseTimer()
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
    }


    private void updateTime()
    {
    	myHandler.post(new Runnable()
    	{
            public void run() {
            	// Example: the 75th tick gives min 1 and sec 15 and shows 01:15; the first,
            	// immediate tick shows 00:01.
            	currentTime++;
    			int min = currentTime / 60;
    			int sec = currentTime % 60;
    			
    			Locale locale = getResources().getConfiguration().locale;
    			final String timeString = String.format(locale, "%02d:%02d", min, sec);
    			
    			TextView callInfo = (TextView) findViewById(R.id.callInfoText);
    			callInfo.setText(timeString);   				
           }   
    	});
	}

    private void setRingTone() 
    {
    	// The ring tone player is released here, before the field is pointed at the call sound
    	// player.
    	if (mediaPlayer != null) 
			mediaPlayer.release();
      
    	MediaPlayer mp = new MediaPlayer();
    	mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	
    	// soundPath is an absolute path taken from the config map, and it is turned into a file
    	// URI here.
    	Uri soundUri = Uri.parse("file://"+soundPath);
    	
    	try
    	{
          	mp.setDataSource(this.getApplicationContext(), soundUri);  	
          	mp.prepare();
    	} catch (Exception e) 
    	{
    		// A call sound that cannot be loaded leaves no player: the talk goes on without sound.
    		mp.release();
    		mediaPlayer = null;
    		return;
    	}
    	
    	mediaPlayer = mp;
    	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {          
           @Override
           public void onCompletion(MediaPlayer mp) {
        	   // Close the event when the sound ends
        	   onButtonClose(null);
           }
       }); 
    	
      mediaPlayer.start();  
    }

    @Override
    protected void onResume()
    {
    	// A user-opened event skips the ringing: the buttons hide and startCall moves to the talk
    	// state after 500 ms.
    	if (invokeEvent.clickedByUser){
    		hideCallingButtons();
			startCall();
    	} else {
        	// Resumes the ring tone (or the call sound) after a pause, unless the share menu is
        	// showing or the accepted call is still connecting.
        	if (mediaPlayer!=null && (!mediaPlayer.isPlaying() && !invokeEvent.shareSelected)
        			&& findViewById(R.id.conectingLayout).getVisibility() != View.VISIBLE)
        	{
        		mediaPlayer.start();
        	}
    	}

    	super.onResume();
    }
    
	@Override
	protected void onPause()
	{	
		pauseRingTone();		
		pauseTimer();
		super.onPause();

		
	}
	
	@Override
	protected void onDestroy()
	{
		if(mediaPlayer!=null)
			mediaPlayer.release();
		  		
		super.onDestroy();
    }

	/**
	 * The player is paused rather than stopped, so onResume can restart the same player with
	 * start().
	 */
	private void pauseRingTone() 
    {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
        	mediaPlayer.pause();
        }
    }

    private void startCall()
    {
    	// This is a one-shot delay of 500 ms; the Runnable then moves to the UI thread because the
    	// scheduler runs it on its own thread.
    	ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    	scheduler.schedule(new Runnable()
    	{
			public void run()
			{
				runOnUiThread(new Runnable()
				{
	                public void run()
					{
	                	// A call rejected within the delay stays closed.
	                	if (!isFinishing()) setViewsToTalk();
	                }   
				});
			}
    	}, 500, TimeUnit.MILLISECONDS);
    }
}
