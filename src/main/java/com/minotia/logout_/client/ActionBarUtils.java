/*
 * Static helper that builds a custom action bar for a Module screen and keeps its status icons
 * (audio confidence, socket, sync) in static fields so they can be redrawn later. setActionBar (or
 * setActivity) must run first, because it stores the screen in the static activity field that most
 * other methods read. setSynchronizedView tracks the current campaign id so that launchSyncEvent
 * runs once per campaign. launchSyncEvent opens or refreshes the waiting screen, spins the sync
 * icon and marks the SDK ready to launch events. The share image opens the screen's own share
 * dialog.
 */
package com.minotia.logout_.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.modules.Module;

public class ActionBarUtils {
	/**
	 * Last audio confidence level, replayed by refreshState; 0 shows the off image, 1 to 3 the on
	 * image.
	 */
	public static int mConfidence = 0;
	public static boolean mSocketState = false;
	public static boolean mSynchronized = false;
	/**
	 * Campaign id for which the sync event was last launched; reset to 0 when sync turns off so
	 * the same campaign can trigger again.
	 */
	public static int syncCampaignId = 0;
	/**
	 * Screen that the static methods act on; set by setActionBar or setActivity and read at call
	 * time, also by click listeners.
	 */
	public static Module activity;
	/**
	 * Decides whether the custom back image is shown and wired to onBackPressed.
	 */
	public static boolean backButton = false;
	public static ActionBar setActionBar(Module act,ActionBar actionBar,boolean homeAsUp)
	{
		activity = act;
		// Must be stored before setActionBarButtons runs on the next lines, since that method
		// reads this field to show or hide the back image.
		backButton = homeAsUp;
        actionBar.setDisplayShowTitleEnabled(false);
	    View customNav = LayoutInflater.from(activity).inflate(R.layout.action_bar, null);
	    setActionBarButtons(customNav);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
	    
	    Drawable actionBarBackground = act.getResources().getDrawable(R.drawable.navigation_bar);

        actionBar.setBackgroundDrawable(actionBarBackground);
        // The built-in up arrow stays off; back navigation comes only from the custom back image.
        actionBar.setDisplayHomeAsUpEnabled(false);
        if(!homeAsUp){
        	// Without back navigation the icon is replaced by a transparent color so nothing shows
        	// there.
        	actionBar.setIcon(R.color.transparent);
        }
        setDefaultBackground(activity);
        // The patron image and share button are found through the screen's findViewById, not
        // through customNav.
        setPatroImage(InterAppTionSDK.getInstance(activity).adFile());
        setShareButton();
 
	     // prevent screensaver
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
	    return actionBar;
	}
	private static void setActionBarButtons(View actionBarView){
		// The config button is optional in the layout; a click toggles the current static
		// activity, not the one present when the listener was made.
		final View configButton = actionBarView.findViewById(R.id.navigationConfig);
		if (configButton != null)
				configButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActionBarUtils.activity.toggle();
								
					}
				});
		TextView titleTextView =(TextView)actionBarView.findViewById(R.id.navigationModuleText);
		View logoImageView =actionBarView.findViewById(R.id.navigationLogoImage);
		ImageView backButton =(ImageView) actionBarView.findViewById(R.id.navigationBackImage);
		// When the launching intent carries moduleName, the logo is hidden and the name is shown
		// in an asset font; otherwise the title is hidden and the logo stays.
		String moduleName = activity.getIntent().getStringExtra("moduleName");
    	if(moduleName != null)
    	{
    		logoImageView.setVisibility(View.GONE);
    		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/BlenderPro-Medium.ttf");
    		titleTextView.setTypeface(font);
    		titleTextView.setText(moduleName);
    	}
    	else
    	{
    		titleTextView.setVisibility(View.GONE);
    	}
    	if(ActionBarUtils.backButton)
    	{
    	    backButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				activity.onBackPressed();
    			}
    		});
    		backButton.setVisibility(View.VISIBLE);
    	}
    	else{
    		backButton.setVisibility(View.GONE);
    	}
	}

	public static Menu onCreateOptionsMenu(MenuInflater inflater,Menu menu){
		// Rebuilding the menu reapplies the stored icon states; the menu itself is returned
		// unchanged.
		ActionBarUtils.refreshState();
		return menu;
	}
	public static boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
	    switch (item.getItemId()) {
	        // Home triggers back navigation; every other item is also reported as handled by
	        // returning true.
	        case android.R.id.home:
	        	activity.onBackPressed();
	            return true;
	        default:	
	        		return true;
	    }
	}
	public static void refreshState()
	{
		setConfidenceImage(mConfidence);
		setSocketConfidenceImage(mSocketState);
		setSynchronizedView(mSynchronized);
	}
	public static void setConfidenceImage( int confidence)
	{
		// Stored even when the image view is absent, so a later refreshState can still apply it.
		mConfidence = confidence;
		ImageView confidenceAudioImageView =(ImageView) activity.findViewById(R.id.confidenceAudioImage);
		if(confidenceAudioImageView != null){
			// For example, 2 shows the on image and 0 the off image, while 4 or -1 match no case
			// and leave the previous image.
			switch(confidence)
			{
				case 0:
					confidenceAudioImageView.setImageResource(R.drawable.navigation_confidence_off);
				break;
				case 1:
				case 2:
				case 3:
					confidenceAudioImageView.setImageResource(R.drawable.navigation_confidence_on);
				break;
			}
		}
	}
	public static void setSocketConfidenceImage(boolean newState)
	{
		mSocketState = newState;
		ImageView confidenceSocketImageView =(ImageView) activity.findViewById(R.id.confidenceSocketImage);	
		if(confidenceSocketImageView != null)
		{
			if(newState)
			{
				confidenceSocketImageView.setImageResource(R.drawable.navigation_socket_on);
			}
			else
				confidenceSocketImageView.setImageResource(R.drawable.navigation_socket_off);
		}
	}
	public static void buttonSynchronized()
	{
		launchWaitingActivity();
	}
	public static void setSynchronizedView(boolean newState)
	{
		// The campaign is read before the state is stored; it decides below whether a sync event
		// starts.
		TWCampaign newCampaign = InterAppTionSDK.getInstance(activity).getCurrentCampaign();
		mSynchronized = newState;
		ImageView synchronizedImageView =(ImageView) activity.findViewById(R.id.synchronizedImageView);	
		if(synchronizedImageView != null)
		{
			if(newState)
			{
				synchronizedImageView.setImageResource(R.drawable.bottombar_sync_on);
			}
			else
			{
				synchronizedImageView.setImageResource(R.drawable.bottombar_sync_off);
				// Turning sync off also stops the rotation started by animarSyncIcon.
				synchronizedImageView.clearAnimation();
			}
		}
		// Launches only for a new campaign: with syncCampaignId 0 and campaign _id 7, it stores 7
		// and launches; a second true with 7 does nothing; false resets to 0, so a later true with
		// 7 launches again. True with no campaign changes nothing.
		if((newState && (newCampaign != null) && (ActionBarUtils.syncCampaignId != newCampaign._id) ))
		{
			ActionBarUtils.syncCampaignId = newCampaign._id;
			ActionBarUtils.launchSyncEvent();
		}
		else if (!newState)
			ActionBarUtils.syncCampaignId = 0;	
	}
	/**
	 * Load the Sync Event
	 */
	public static void launchSyncEvent() 
	{
		InterAppTionSDK.getInstance(activity);
		launchWaitingActivity();
		animarSyncIcon();
		InterAppTionSDK.setReadyToLaunchEvents(true);
	}

	private static void launchWaitingActivity() {
		// An open waiting screen held by the SDK is refreshed in place; otherwise a new one is
		// started through the screen's launchActivity.
		WaitingActivity waitingActivity = InterAppTionSDK.getWaitingActivity();
		if(waitingActivity == null)
		{
			Intent intent =  new Intent(activity, WaitingActivity.class);
			activity.launchActivity(intent);
		}
		else
		{
			waitingActivity.setViewsSync();
		}
	}
	public static void animarSyncIcon()
	{
		Animation animRotate = AnimationUtils.loadAnimation(activity, R.anim.rotate);
		ImageView synchronizedImageView =(ImageView) activity.findViewById( R.id.synchronizedImageView);
		if(synchronizedImageView != null)
		{
			// An icon that is already spinning is left alone, so repeated sync launches do not
			// restart the rotation.
			if(synchronizedImageView.getAnimation() == null)
				synchronizedImageView.startAnimation(animRotate);
		}
	}
	//set background
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		public static void setDefaultBackground(Activity activity)
		{
			Drawable background;
			TWFile backgroundFile = InterAppTionSDK.backgroundFile();
	        if(backgroundFile != null)
	        {
	        	background = activity.getResources().getDrawable(R.color.blue_generic_background);
	        }
	        else
	        {
	        	background = activity.getResources().getDrawable(R.color.blue_generic_background);
	        }
	        // The background goes on the window's content view of the passed Activity, not on the
	        // static field.
	        View rootView = (activity).getWindow().getDecorView().findViewById(android.R.id.content);
	        // setBackground exists from API 16; older devices use the deprecated
	        // setBackgroundDrawable, which the annotations silence.
	        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
	        rootView.setBackground(background);
	        else
	        rootView.setBackgroundDrawable(background);	
		}
		// no-op
		public static void setBackground(Drawable background) {
			
		}
		/**
		 * Lets another screen become the target without rebuilding the action bar.
		 */
		public static void setActivity( Module activity)
		{
			ActionBarUtils.activity = activity;
		}
		public static void setPatroImage(TWFile patroFile)
		{
			// A null file leaves the current patron image as it is.
			if ((patroFile != null)) 
			{
				Bitmap patroImage = ApplicationUtils.getImageFromFile(patroFile.getFolderContentForFile());
				ImageView patroImageView = (ImageView) activity.findViewById(R.id.patroImage);
				patroImageView.setImageBitmap(patroImage);
			}
		}
		private static void setShareButton()
		{
		    ImageView shareIV = (ImageView) activity.findViewById(R.id.navigationShareImage);
		    shareIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{					
							displayShareMenu();
					}
		    }
		    );
		}
		public static void displayShareMenu()
		{
			// The screen's own dialog, which gets the screen's lifecycle and results.
			final ShareAppDialog dialog=activity.getShareAppDialog();
		    // Touches outside do not dismiss the dialog; after showing, its window is sized to its
		    // content with a transparent background.
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
		    Window window = dialog.getWindow();
		    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		    window.setBackgroundDrawableResource(android.R.color.transparent);
		}
}
