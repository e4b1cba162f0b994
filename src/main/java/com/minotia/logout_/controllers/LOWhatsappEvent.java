/*
 * Runs a scripted chat screen: setConfig reads the event's config JSON, loads the header, footer,
 * background and send-button images from the event folder, and builds the starting messages and a
 * list of timed micro-events. Messages live in one list shown by WhatsappAdapter, and every new
 * one goes through printMessage, which appends it and scrolls to the end. Micro-event tags arrive
 * through executeMicroEventAction, or all at once in onCreate when invokeEvent.clickedByUser is
 * set, and executeAction turns each "command:arguments" tag into a left, right, typed or image
 * message. Footer-relative sizes are scaled from the footer bitmap's own pixel size to the
 * laid-out footer view, so they are applied only in posted runnables. Each sound is played by
 * loading its sample into a SoundPool whose load listener then plays it.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOWhatsappEvent extends ShareableEvent{
    private static final String TAG = "WHATSAPP";
    
    /**
     * Sender name prefixed to messages the user sends; it stays empty when there is no active
     * user.
     */
    private String myUsername = "";
    
    private WhatsappAdapter adapter;
    private ListView listView;
    private Typeface font;
    /**
     * From config; when false the text field cannot take focus and the send image is not
     * clickable.
     */
    private boolean textfielduserinteraction = false;


	private int defaultfontsize;
  /**
   * From config; a bubble is drawn only when both this flag and the message's own useBubble are
   * true.
   */
  private boolean usebubbles =  false;

    /**
     * Backing list of the adapter: ArrayAdapter.add appends to this same list, so after setList it
     * holds every message shown, not only the initial ones.
     */
    private ArrayList<WhatsappMessage> initialMessages = new ArrayList<WhatsappMessage>();
    /**
     * Micro-events built from config in JSON order; each one's id and name derive from its 1-based
     * position.
     */
    private ArrayList<TWEvent> microeventos = new ArrayList<TWEvent>();

    /**
     * Colors for own and other messages; a message with useCustomCollor overrides them in getView.
     */
    private int textColorMio , textColorOtro;
	private EditText editText;
	/**
	 * Bare file names from config; an empty name makes the adapter fall back to the bundled bubble
	 * drawables.
	 */
	private String bocaMioFilePath;
	private String bocaOtroFilePath;
	/**
	 * Full paths: the event folder followed by the file name.
	 */
	private String bocaMioPath;
	private String bocaOtroPath;
	/**
	 * The five inset arrays hold config values already doubled by getIntArrayFromString, in
	 * footer-image pixels. textFieldInsets and buttonInsets are {left, bottom, width, height} as
	 * read by setFooterInsets; interfaceInsets and textInsets are {top, left, bottom, right} as
	 * read by the padding calls.
	 */
	private int[] textFieldInsets;
	private int[] buttonInsets;
	private int[] interfaceInsets;
	private int[] bubbleInsets;
	private int[] textInsets;
	/**
	 * Pixel width and height of the footer image file, the base of every scale factor.
	 */
	private int[] footerOriginalSize;
	/**
	 * Cached text-inset scale; -1 means unknown, in which case setTextInsets measures the footer
	 * after layout.
	 */
	private float scaleX =  -1;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<TWEvent> getMicroeventos() {
        return microeventos;
    }
	
    
    /*
     * Activity methods
     */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.event_whatsapp);
	    setAudioSettings();
	    
	    worksWithMicroEvents = true;
	    isReadyForMicroEvents = true;

	    // Must run before setList and setMargins, which read editText, the message list, the inset
	    // arrays and footerOriginalSize filled here. If setConfig closed the screen, nothing else
	    // is built.
	    setConfig();
	    if(isFinishing()) return;
	    setList();
	    setMargins();
	    
	    // When the user opened the event, every micro-event runs at once in list order, without
	    // regard to its start and end times.
	    if(invokeEvent.clickedByUser)
	    	executeMicroevents();
	  }

	  private void setAudioSettings() {
		  // Up to 10 simultaneous streams on the music stream. Every sound is played by loading
		  // its sample; the listener below plays it as soon as loading finishes.
		  soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			  float volume = (float) 1.0;
			@Override
			  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			    // A typing load is recognised by mustTypeNow plus a nonzero soundTypingId (the
			    // sample id load returned); it loops (-1), and soundTypingId is replaced by the
			    // stream id so stopSoundTyping can stop it. Every other sample plays once.
			    if(mustTypeNow && soundTypingId != 0){
			    	mustTypeNow = false;
			    	soundTypingId = soundPool.play(sampleId, volume, volume, 1, -1, (float) 1.0);
			    }else{
				    soundPool.play(sampleId, volume, volume, 1, 0, (float) 1.0);
			    }
			  }});
	}
	  
	  @Override
	  protected void onDestroy(){
		 super.onDestroy(); 
	  }

		private SoundPool soundPool;
	    /**
	     * Holds the typing sample id until it has loaded, then the looping stream id; 0 when no
	     * typing sound is active.
	     */
	    private int soundTypingId;

		//Typing message
		private boolean mustTypeNow = false;
	    private boolean isTyping = false;
	    /**
	     * Starts the looping typing sound once per typed message; isTyping blocks further loads
	     * until stopSoundTyping. Silent while the event counts as opened by the user.
	     */
	    private void playSoundTyping(){
	    	if(invokeEvent.clickedByUser)
	    		return;
	    	if(!isTyping ){
	    		mustTypeNow = true;
	    		isTyping = true;
			      soundTypingId = soundPool.load(this, R.raw.whatsapp_typing, 1);
	    	} 
			  
	    }
	    private void playSoundSent(){
		      soundPool.load(this, R.raw.whatsapp_sent_message, 1);
	    }
	    /**
	     * Received sounds stay muted for a user-opened event until printRandomMessage clears
	     * clickedByUser.
	     */
	    private void playSoundReceived(){
		      if(!invokeEvent.clickedByUser)
		    	soundPool.load(this, R.raw.whatsapp_received_message, 1);
	    }
	    /**
	     * Resetting soundTypingId and isTyping lets the next typed message start a new loop and
	     * lets key-press sounds resume.
	     */
	    private void stopSoundTyping(){
	    	soundPool.stop(soundTypingId);
	    	soundTypingId = 0;
	    	isTyping = false;
	    }
	    /**
	     * Loads the typing sample without setting mustTypeNow, so the listener plays it once
	     * instead of looping.
	     */
	    private void playSoundPressedKey() {
	      soundPool.load(this, R.raw.whatsapp_typing, 1);
			
		}
	  private void executeMicroevents() {
		for(TWEvent microevent : microeventos)
			executeAction(microevent.textTag);
		
	}


	//Setters
	  private void setList() {
		  listView = (ListView) findViewById(R.id.whatsappListView); 
		  adapter = new WhatsappAdapter(this, initialMessages);
	      listView.setAdapter( adapter );
	      // Removing both the divider and its height leaves no line or gap between rows.
	      listView.setDivider(null);
	      listView.setDividerHeight(0);
	}
	  
	  private void setMargins(){
		  ImageView footerIV = (ImageView) findViewById(R.id.whatsappFooter);
		  // Posted so it runs after layout, when the footer's width and height are known; before
		  // that every scale would be 0. editText is set by setConfig, which must have run first.
		  footerIV.post(new Runnable() {
			  @Override
			  public void run() {
					ImageView enviarIV = (ImageView) findViewById(R.id.whatsappEnviar);
					setFooterInsets(editText, textFieldInsets); 
					setFooterInsets(enviarIV, buttonInsets);
					setListInsets();
			  }
		});
		
	}

	/**
	 * Scales a {left, bottom, width, height} rectangle from footer-image pixels to the footer
	 * view. Example: a 640x100 image shown at 320x50 gives scale 0.5; config "10,8,200,30" becomes
	 * {20,16,400,60}, so width 200, height 30, leftMargin 10 and topMargin 50 - 8 - 30 = 12,
	 * meaning insets[1] is measured up from the bottom of a footer-height area.
	 */
	private void setFooterInsets(View view, int[] insets) {
		ImageView footerIV = (ImageView) findViewById(R.id.whatsappFooter);
		int footerWidth = footerIV.getWidth();
		int footerHeight = footerIV.getHeight();
		// These locals shadow the field scaleX, which is left unchanged.
		float scaleX = ((float)footerWidth)/((float)footerOriginalSize[0]);
		float scaleY = ((float)footerHeight)/((float)footerOriginalSize[1]);
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)view.getLayoutParams());
		layoutParams.width = (int) (insets[2]*scaleX);
		layoutParams.height = (int) (insets[3]*scaleY);
		layoutParams.leftMargin = (int) (insets[0]*scaleX);
		layoutParams.topMargin = (int) (footerHeight - insets[1]*scaleY - layoutParams.height);
		
		Log.d(TAG,"footer: scaleX" + scaleX + " leftMargin: " + layoutParams.leftMargin + " topMargin: " + layoutParams.topMargin);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Scales interfaceInsets in place (the compound *= truncates to int), so a second call would
	 * scale already scaled values; it runs once, from setMargins' posted runnable. Example:
	 * {20,40,20,40} at scale 0.5 gives top 10, left 20, bottom 10, right 20.
	 */
	private void setListInsets() {
		ImageView footerIV = (ImageView) findViewById(R.id.whatsappFooter);
		float scaleX = ((float)footerIV.getWidth())/((float)footerOriginalSize[0]);
		for(int i = 0 ; i < interfaceInsets.length ; i++)
			interfaceInsets[i] *= scaleX; 
		listView.setPadding(interfaceInsets[1],//left
				interfaceInsets[0], //top
				interfaceInsets[3], //right
				interfaceInsets[2]);//bottom
	}
	
	
	/*The text insets are scaled by the ratio between the footer view width
	 * and the original footer image width*/
	private void setTextInsets(final View view) {
		// With a cached scale the padding is applied at once; otherwise it waits for the view's
		// next layout pass, when the footer width is known. Each call fills a fresh array, so
		// textInsets itself stays unscaled.
		if(scaleX != -1){
			int[] insets = new int[textInsets.length] ;
			for(int i = 0 ; i < textInsets.length ; i++)
				insets[i] = (int)(textInsets[i] * scaleX);
			view.setPadding(insets[1],//left
					insets[0], //top
					insets[3], //right
					insets[2]);//bottom
		}else{
		view.post(new Runnable() {
			@Override
			public void run() {
				ImageView footerIV = (ImageView) findViewById(R.id.whatsappFooter);
				float scaleX = ((float)footerIV.getWidth())/((float)footerOriginalSize[0]);
				int[] insets = new int[textInsets.length] ;
				for(int i = 0 ; i < textInsets.length ; i++)
					insets[i] = (int)(textInsets[i] * scaleX);
				view.setPadding(insets[1],//left
						insets[0], //top
						insets[3], //right
						insets[2]);//bottom
				}
		});
		}
	}

	  private void setConfig() {
		  // The user name is read only when the SDK instance exists; otherwise myUsername stays
		  // empty.
		  if(sdk !=null && InterAppTionSDK.getCurrentActiveUser() != null)
				myUsername = InterAppTionSDK.getCurrentActiveUser().userName;
	    try {
		      HashMap<String, Object> config = dictionaryFromJSONtoSpecialEvents();
		      // Without a config.json the screen has already closed.
		      if(config == null) return;
		      // The config arrives as a JSON string under "configJson"; a malformed string throws
		      // JSONException, which the catch below only prints.
		      String configString = (String)config.get("configJson");
		      JSONObject configJson = new JSONObject(configString);
		      

		      //Getting images
		      String initialImagePath = invokeEvent.eventContentFile.getFolderContentForFile()
		    		  + configJson.optString("initialImage");
		      String enviarImagePath = invokeEvent.eventContentFile.getFolderContentForFile()
		    		  +configJson.optString("enviar");
		      // The bare names are kept apart from the full paths because the adapter tests the
		      // bare name for emptiness.
		      bocaMioFilePath = configJson.optString("bocapropioandroid");
		      bocaOtroFilePath = configJson.optString("bocaotroandroid");
		      bocaMioPath = invokeEvent.eventContentFile.getFolderContentForFile() + bocaMioFilePath;
		      bocaOtroPath = invokeEvent.eventContentFile.getFolderContentForFile() + bocaOtroFilePath;
		      String cabeceraImagePath = invokeEvent.eventContentFile.getFolderContentForFile()
		    		  +configJson.optString("cabezera");
		      String footerImagePath = invokeEvent.eventContentFile.getFolderContentForFile() 
		    		  +configJson.optString("pie");
		      
		      
		      //Getting array data
		      usebubbles = configJson.optBoolean("usebubbles");
		      textfielduserinteraction = configJson.optBoolean("textfielduserinteraction");
		      String meRGBcolor = configJson.optString("meRGBcolor");
		      String otherRGBColor = configJson.optString("otherRGBColor");
		      String defaultfontnameandroid = configJson.optString("defaultfontnameandroid");
		      defaultfontsize = configJson.optInt("defaultfontsize");
		      String bubbleinset = configJson.optString("bubblesinset");
		      String textinset = configJson.optString("textinset");
		      String interfaceInset = configJson.optString("interfaceinset");
		      String textfieldrect = configJson.optString("textfieldrect");
		      String buttonrect = configJson.optString("buttonrect");

		      
		      
		      //InitialMessages
		      JSONArray initialMessagesJson = configJson.optJSONArray("initialMessages");
		      for(int i = 0 ; i < initialMessagesJson.length() ; i++){
		    	  JSONObject messageJson = initialMessagesJson.getJSONObject(i);
		    	  WhatsappMessage messageObject = new WhatsappMessage(messageJson);
		    	  initialMessages.add(messageObject);
		      }
		      
		      //Microeventos
		      JSONArray microeventosJson = configJson.optJSONArray("microeventos");
		      for(int i = 0 ; i < microeventosJson.length() ; i++){
		    	  JSONObject microeventoJson = microeventosJson.getJSONObject(i);
		    	  // Position i + 1 numbers the micro-event and fixes its id and name.
		    	  TWEvent microeventoObject = getEventFromJson(microeventoJson, i + 1);
		    	  microeventos.add(microeventoObject);
		      }
		      
		      //Views variables
		      ImageView cabeceraIV = (ImageView)findViewById(R.id.whatsappCabecera);
		      ImageView footerIV = (ImageView)findViewById(R.id.whatsappFooter);
		      ImageView backgroundIV = (ImageView)findViewById(R.id.whatsappBackground);
		      ImageView enviarIV = (ImageView) findViewById(R.id.whatsappEnviar);
		      editText = (EditText)findViewById(R.id.whatsappEditText);
		      
		      //Setting available functionalities
		      editText.setFocusable(textfielduserinteraction);
		      enviarIV.setClickable(textfielduserinteraction);
		      editText.setTextSize(defaultfontsize);

		      
			 //Setting Data
			  setImage(cabeceraImagePath,cabeceraIV);
			  setImage(footerImagePath,footerIV);
			  setImage(initialImagePath,backgroundIV);
			  setImage(enviarImagePath,enviarIV);
		      
		      textColorMio = getColor(meRGBcolor);
		      textColorOtro = getColor(otherRGBColor);
		      
		      bubbleInsets = getIntArrayFromString(bubbleinset);
		      textInsets = getIntArrayFromString(textinset);
		      interfaceInsets = getIntArrayFromString(interfaceInset);
			  textFieldInsets = getIntArrayFromString(textfieldrect);
			  buttonInsets = getIntArrayFromString(buttonrect);
			  // Read from the file, not the view, so every scale factor compares the laid-out
			  // footer with the image's own pixels.
			  footerOriginalSize = getBitmapDimensions(footerImagePath);
		      
		      // A font that fails to load is ignored and font stays null, so rows keep the default
		      // typeface.
		      if(defaultfontnameandroid.compareTo("") != 0)
		      try{ 
		    	  font = Typeface.createFromAsset(getAssets(), "fonts/" + defaultfontnameandroid);
		      }catch(Exception e){}
		      
		      TextWatcher editTextListener = new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Key-press sound for every change made while no typed message is animating,
					// including clearing the field after a send.
					if(!isTyping)
						playSoundPressedKey();
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {}};
		      editText.addTextChangedListener(editTextListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setImage(String imagePath,ImageView imageView) {
		 // A missing file leaves the view's current image in place.
		 if(new File(imagePath).exists()){
				Bitmap bitmap = ApplicationUtils.getImageFromFilePath(imagePath);
				imageView.setImageBitmap(bitmap);
			}
	}
	private int[] getBitmapDimensions(String imagePath) {
		int[] dimensions = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image header, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile((new File(imagePath)).getAbsolutePath(), options);
		dimensions[0] = options.outWidth;
		dimensions[1] = options.outHeight;
		return dimensions;
	}
	  
	  
	  /* parses an "r,g,b" string into a color*/
	private int getColor(String stringRGB){
		// Example: "255,0,128" gives Color.rgb(255,0,128); a part with spaces or letters fails to
		// parse, is logged and stays 0.
		String[] colors = stringRGB.split(",");
		// At least three parts, so a missing or short color ("" or "255") leaves the rest 0.
		int[] colorsInt = new int[Math.max(colors.length, 3)];
		for(int i = 0 ; i < colors.length ; i++)
		{
			try{
			colorsInt[i] = Integer.valueOf(colors[i]);
			}catch(Exception e){Log.e(TAG, "error color: " + stringRGB);e.printStackTrace();}
		}		
		return Color.rgb(colorsInt[0],colorsInt[1],colorsInt[2]);
	}
	/**
	 * Splits comma-separated integers and doubles each; null or "" yields four zeros. Example:
	 * "10,20,30,40" gives {20,40,60,80}. A non-numeric part throws NumberFormatException, which
	 * setConfig's JSONException handler does not catch.
	 */
	private int[] getIntArrayFromString(String string) {
		int[] values;
		
		if(string == null || string.compareTo("") == 0){
			values = new int[4];
		}else{
			String[] parts = string.split(",");
			values = new int[parts.length];

			for(int i = 0 ; i < parts.length ; i++){
				values[i] = Integer.valueOf(parts[i]);
				values[i] *= 2;
			}
		}
		return values;
	}
	
    /*
     * 
     * User Interaction
     * 
     * */
	 public void  onSendClick(View view){
		 // An empty field sends nothing but still hides the keyboard.
		 String message = editText.getText().toString();
		 if(message.compareTo("") != 0 ){
			 // With no active user the text starts with ": ". The user's message is placed on the
			 // left side, colored with the own-message color.
			 message = myUsername + ": " + message;
	    	WhatsappMessage messageObject = new WhatsappMessage(message);
			 messageObject.toRight = false;
			 messageObject.useCustomCollor = true;
			 messageObject.color = textColorMio;
	    	printMessage(messageObject);
	    	editText.setText("");
	    	playSoundSent();
	    	// Schedules a scripted reply 2.5 s later.
	    	printRandomMessage();
	    }
		 hideKeyboard();
	 } 
	 
	private void hideKeyboard()
	{
	    View view = this.getCurrentFocus();
	    // Nothing is hidden when no view has focus.
	    if (view != null) {  
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	} 

	  
	    /*
	     * 
	     * Microevents Action Methods
	     * 
	     * */
		  @Override
		  public void executeMicroEventAction(final String textTag, int start) {
			// runOnUiThread lets this be called from any thread, since executeAction changes
			// views.
			super.executeMicroEventAction(textTag, start);
			 runOnUiThread(new Runnable() {
				public void run() {
					executeAction(textTag);
				}
			});
		  }

		private void executeAction(String textTag) {
			Log.d(TAG, textTag);
			// Everything before the first ':' is the command and everything after it is passed on.
			// Unknown commands, and tags without ':' such as "close" (run by the base class), do
			// nothing here.
			int colonIndex = textTag.indexOf(':');
			if(colonIndex == -1) return;
			// Example: "printleft:Hi||there:0,128,0" gives command "printleft" and arguments
			// "Hi||there:0,128,0"; only the first ':' splits here, later ones are left for
			// getMessageObject.
			String command = textTag.substring(0,colonIndex);
			String arguments = textTag.substring(colonIndex+1);
			if(command.compareTo("printleft") == 0){
				printLeft(arguments);
			}else if(command.compareTo("printright") == 0){
				printRight(arguments);
			}else if(command.compareTo("printingtext") == 0){
				printingText(arguments);
			}else if(command.compareTo("printingtextleft") == 0){
				printingTextLeft(arguments);
			}else if(command.compareTo("imageright") == 0){
				printImageRight(arguments);
			}else if(command.compareTo("imageleft") == 0){
				printImageLeft(arguments);
			}
		}

		private void printImageLeft(String arguments) {
			playSoundReceived();
			printImage(arguments, false);
		}

		private void printImageRight(String arguments) {
			playSoundSent();
			printImage(arguments, true);
			
		}

		private void printImage(String arguments, boolean toRight) {
			// Arguments are taken verbatim as a path under the event folder, without the "--" or
			// ':' parsing of text messages; empty text plus a set image makes the adapter show
			// only the picture.
			String imagePath = invokeEvent.eventContentFile.getFolderContentForFile() + arguments;
			WhatsappMessage messageObject = new WhatsappMessage("");
			messageObject.toRight = toRight;
			messageObject.image = imagePath;
			printMessage(messageObject);
		}

		/**
		 * The argument after the last ':' is a color for this message; without one the
		 * other-message color applies. Example: "Hi||there:0,128,0" prints "Hi:there" in
		 * rgb(0,128,0).
		 */
		private void printLeft(String actionString) {
			WhatsappMessage messageObject = getMessageObject(actionString);
			messageObject.toRight = false;
			
			//Optional Collor
			if(messageObject.argument.compareTo("") != 0){
				messageObject.color = getColor(messageObject.argument);
				messageObject.useCustomCollor = true;
			}
			
			playSoundReceived();
			printMessage(messageObject);
		}
		
		/**
		 * Here the argument is an author, which the adapter shows as "author:message"; with none
		 * the text appears alone.
		 */
		private void printRight(String actionString) {
			WhatsappMessage messageObject = getMessageObject(actionString);
			messageObject.toRight = true;
			//with smartly set arguemnt as the author for the message
			messageObject.autor = messageObject.argument;
			playSoundSent();
			printMessage(messageObject);
		}
		/**
		 * Typed message on the right in the own color with the argument as author; for a
		 * user-opened event it prints at once, otherwise it is first typed into the field.
		 */
		private void printingText(String actionString) {
			WhatsappMessage messageObject = getMessageObject(actionString);
			messageObject.toRight = true;
			//with smartly set arguemnt as the author for the message
			messageObject.autor = messageObject.argument;
			messageObject.color = textColorMio;
			messageObject.useCustomCollor = true;
			if(invokeEvent.clickedByUser){
				playSoundReceived();
				printMessage(messageObject);
			}else{
				printingMessage(messageObject);
			}
		}
		/**
		 * Same as printingText but shown on the left.
		 */
		private void printingTextLeft(String actionString) {
			WhatsappMessage messageObject = getMessageObject(actionString);
			messageObject.toRight = false;
			//with smartly set arguemnt as the author for the message
			messageObject.autor = messageObject.argument;
			messageObject.color = textColorMio;
			messageObject.useCustomCollor = true;
			if(invokeEvent.clickedByUser){
				playSoundReceived();
				printMessage(messageObject);
			}else{
				printingMessage(messageObject);
			}
		}
		
		/*Types the message into the text field one character every 60 ms,
		 * then prints it and clears the field*/
		private void printingMessage(final WhatsappMessage messageObject){
			// The Timer ticks on its own thread, so each tick posts to the UI thread; the counter
			// i lives in the task and is only touched there. Characters are appended to whatever
			// the field already holds, but what gets printed is messageObject. Example: "Hi" adds
			// 'H' at 0 ms and 'i' at 60 ms; the third tick prints, clears and cancels.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				final String msgToPrint = messageObject.message;
				int i = 0;
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(i < msgToPrint.length()){
								editText.setText(editText.getText().toString()+msgToPrint.charAt(i));
								editText.setSelection(editText.getText().length());
								playSoundTyping();
								i++;
							}else{
								stopSoundTyping();
								// Nothing is printed if the field is empty at the end, as with an
								// empty message typed into an empty field.
								if(editText.getText().toString().compareTo("") != 0 ){
									printMessage(messageObject);
						    	editText.setText("");
						    	playSoundSent();
								}
								timer.cancel();
							}
						}
					});
				}
			}, 0, 60);
			
		}
		
		private void printMessage(WhatsappMessage messageObject) {
	    	// adapter.add appends and notifies the list; the scroll is posted so it runs after the
	    	// list has taken in the new count.
	    	adapter.add(messageObject);
	        listView.post(new Runnable() {

	            @Override
	            public void run() { 
	                listView.setSelection(adapter.getCount() - 1);
	            }
	        });
		}
		
		private void printRandomMessage(){
			// Clearing clickedByUser turns on the received and typing sounds that were muted for a
			// user-opened event.
			invokeEvent.clickedByUser = false;
			 Timer timer = new Timer();
		        timer.schedule(new TimerTask() {

		          @Override
		          public void run() {
		            runOnUiThread(new Runnable() { 
		              @Override
		              public void run() {
		            	  // The name setConfig took from the active user; empty when there was none.
		            	  String userName = myUsername;
		                  String[] randomMessages = getResources().getStringArray(R.array.randomMessages);
		                  String[] randomUsers = getResources().getStringArray(R.array.randomUsers);
		                  int randomMessageInt = randInt(0, randomMessages.length-1);
		                  int randomUsersInt = randInt(0, randomUsers.length-1);
		                  // Each random message is a format string that receives the user name as
		                  // its first argument.
		                  String message = String.format(randomMessages[randomMessageInt], userName);
		                  String user = randomUsers[randomUsersInt];
		                  
		                  // getMessageObject turns "||" into ":", giving "user: message"; a ':'
		                  // inside the message itself would instead be split off at its last
		                  // occurrence and read as a color by printLeft.
		                  printLeft(user + "|| " + message);
		              }
		             });
		          }
		        }, 2500);
		}
		
		public static int randInt(int min, int max) {
	    Random rand = new Random();
	    // Returns a value in [min, max] inclusive, e.g. randInt(0, 4) is one of 0 to 4; an empty
	    // resource array gives max -1, and nextInt(0) throws IllegalArgumentException.
	    return rand.nextInt((max - min) + 1) + min;
		}
		
		/*
		 * Separte an action and find if there is something special
		 * the text behind the last ':' is and argument
		 * the last characters correpond to methods variables
		 * */
		private WhatsappMessage getMessageObject(String actionString) {
			// Example: "Hello||world:Me--" drops the "--" (no bubble), splits at the last ':' into
			// argument "Me" and message "Hello||world", which becomes "Hello:world". Because ':'
			// marks the argument, a literal colon in the text is written as "||".
			boolean useBubble = true;       
			String argument = "";
			if(actionString.endsWith("--"))
			{
				actionString = actionString.substring(0, actionString.length()-2); //quitando los caracteres
				useBubble = false;
			}
			int lastColonIndex = actionString.lastIndexOf(':');
			String message;
			if(lastColonIndex == -1){
				message = actionString;
			}else{
				argument = actionString.substring(lastColonIndex + 1);
				message = actionString.substring(0,lastColonIndex);
			}
			
			//Filtering the message replacing || with :
			message = replaceDots(message);
			
			
			WhatsappMessage messageObject = new WhatsappMessage(message);
			messageObject.useBubble = useBubble;
			messageObject.argument = argument;
			
			return messageObject;
		}
		
		private String replaceDots(String originalMessage) {
			// Example: "a||b||c" becomes "a:b:c", and a run like "|||" becomes ":|".
			boolean existsDots = originalMessage.contains("||");
			while(existsDots){
				originalMessage = originalMessage.replace("||", ":");
				existsDots = originalMessage.contains("||");
			}
		
			return originalMessage;
		}

		private TWEvent getEventFromJson(JSONObject jsonObject, int numMicroevent) {
		TWEvent event = new TWEvent();
		// Example: the 3rd micro-event of an event with _id 42 gets _id 300042 and name
		// "whatsappMicro3"; ids stay distinct while the parent id is below 100000. Missing start
		// or end read as 0.
		event._id = 100000 * numMicroevent + invokeEvent._id;
		event.name = "whatsappMicro"+numMicroevent;
	
		event.textTag = jsonObject.optString("action");
		event.start = jsonObject.optInt("start");
		event.end = jsonObject.optInt("end");
		event.fileType = Constants.FileType.kFileTypeMicroEvent;
		event.condition = "";
		event.allowsSharing = false;
		event.askButton = false;
		event.parentID = invokeEvent._id;
		event.campaignRef = invokeEvent.campaignRef;
		
		return event;
	}


	

    /*
     * 
     * Extending methods
     * 
     * */
	public class WhatsappAdapter extends ArrayAdapter<WhatsappMessage>{
		/**
		 * The same list object as initialMessages, read directly by getView.
		 */
		private ArrayList<WhatsappMessage> messages;
		private LayoutInflater inflater = null;

		public WhatsappAdapter(Activity activity, ArrayList<WhatsappMessage> messages) {
			super(activity, R.layout.event_whatsapp_message , messages);
			this.messages = messages;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        // A fresh row is inflated on every call rather than reusing convertView, so each row
	        // starts from the layout's defaults and the addRule calls below never pile up.
	        View view = inflater.inflate(R.layout.event_whatsapp_message, parent, false);
	        final TextView messageTV = (TextView) view.findViewById(R.id.messageText);
	        ImageView messageImage = (ImageView) view.findViewById(R.id.messageImage);
	        
	            WhatsappMessage message = messages.get(position);

	            // An image message hides its text view; a missing file leaves the image view
	            // empty.
	            if(message.image != null){
		            messageTV.setVisibility(View.GONE);
		            if(new File(message.image).exists()){
			            Bitmap bitmap = ApplicationUtils.getImageFromFilePath(message.image);
			            messageImage.setImageBitmap(bitmap);
		            }
	            }else{
	            	view.findViewById(R.id.messageImage).setVisibility(View.GONE);
	            }
	            
	            
	            if(message.autor == null || message.autor.compareTo("") == 0)
	            	messageTV.setText(message.message);
	            else
	            	messageTV.setText(message.autor + ":" + message.message);
	            
	            if(font != null)
	            	messageTV.setTypeface(font);
	            if(position == messages.size() -1 )
	            	Log.d(TAG,"to right: " + message.toRight + "\t" + message.message);
	            // The 24 px margin goes on the side away from the alignment, and the side color is
	            // set here before any custom color.
	            if(message.toRight){
	            	RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)messageTV.getLayoutParams());
	            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	            	layoutParams.leftMargin = 24;
	            	
	            	messageTV.setTextColor(textColorMio);
	            }else{
	            	RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)messageTV.getLayoutParams());
	            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	            	layoutParams.rightMargin = 24;
	            	messageTV.setTextColor(textColorOtro);
	            }
	            
	            if(usebubbles && message.useBubble){
		            
		            
		        	// 8 dp in pixels; the bubble's tail side gets twice that padding (right for
		        	// own messages, left for others). Padding is posted so it lands after the
		        	// background is set, since setting a padded background can replace the view's
		        	// padding.
		        	final int px = (int)TypedValue.applyDimension(
		        			TypedValue.COMPLEX_UNIT_DIP, 
		        			8,
		        			getResources().getDisplayMetrics());
		            
		            if(message.toRight){
		            	messageTV.post(new Runnable() {
		    				 @Override
		    				 public void run() {
					            	messageTV.setPadding(px, px, px * 2, px);
		    				 }
		    			});
		            	
		            	// An empty config name, or a file Drawable cannot decode, falls back to
		            	// the bundled bubble; otherwise the file is decoded again as a nine-patch.
		            	// One drawable instance backs both the text and image views.
		            	if(bocaMioFilePath.compareTo("") != 0){
		            		Drawable d = Drawable.createFromPath(bocaMioPath);
		            		if(d == null ){
				            	messageTV.setBackgroundResource(R.drawable.event_whatsapp_bocamio);
				            	messageImage.setBackgroundResource(R.drawable.event_whatsapp_bocamio);
		            		}else{
		            			d = getNinePatchDrawable(bocaMioPath);
		            			messageTV.setBackgroundDrawable(d);
		            			messageImage.setBackgroundDrawable(d);
		            		}
		            	}else
		            	{
			            	messageTV.setBackgroundResource(R.drawable.event_whatsapp_bocamio);
			            	messageImage.setBackgroundResource(R.drawable.event_whatsapp_bocamio);
		            	}
		            }else{
		            	messageTV.post(new Runnable() {
		    				 @Override
		    				 public void run() {
					            	messageTV.setPadding(px * 2, px, px, px); 
		    				 }
		    			});
				            	
		            	if(bocaOtroFilePath.compareTo("") != 0){
		            		Drawable d = Drawable.createFromPath(bocaOtroPath);
		            		if(d == null ){
				            	messageTV.setBackgroundResource(R.drawable.event_whatsapp_bocaotro);
				            	messageImage.setBackgroundResource(R.drawable.event_whatsapp_bocaotro);
		            		}else{
		            			d = getNinePatchDrawable(bocaOtroPath);
		            			messageTV.setBackgroundDrawable(d);
		            			messageImage.setBackgroundDrawable(d);
		            		}
			            			
		            	}else{
			            	messageTV.setBackgroundResource(R.drawable.event_whatsapp_bocaotro);
			            	messageImage.setBackgroundResource(R.drawable.event_whatsapp_bocaotro);
		            	}
		            }
	            }else{
	            	// Without bubbles the text gets the config padding scaled to the footer, and
	            	// the image a transparent background.
	            	setTextInsets(messageTV);
	            	messageImage.setBackgroundResource(R.color.transparent);
	            }
	            
	            // Applied last so it wins over the side colors set above.
	            if(message.useCustomCollor)
	            {
	            	messageTV.setTextColor(message.color);
	            }
	            return view;
		}
		
		@SuppressWarnings("deprecation")
		private Drawable getNinePatchDrawable(String pathName) {
			Drawable d;
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			byte[] chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				d = new NinePatchDrawable(getResources(), bitmap,
					chunk, new Rect(), null);
			}else{
				d = new BitmapDrawable(bitmap);
			}
			return d;
		}
		
	}//End Whatsapp Adapter Class

	 
	 
	/**
	 * One chat row: text or, when image is set, a picture; toRight picks the side and the
	 * own-message styling.
	 */
	private class WhatsappMessage{
		private String message = "";
		private int color = Color.BLACK;
		private boolean toRight = false;
		private String autor = "";
		private boolean useBubble = true;
		private boolean useCustomCollor = false;
		private String image = null;
		//text after the last ':' of an action (color or author)
		private String argument = "";

		public WhatsappMessage(String message) {
			this.message = message;
		}
		/**
		 * Initial messages from config: left side, no bubble, and always their own color; a
		 * missing RGBColor logs a parse error in getColor and gives black.
		 */
		public WhatsappMessage(JSONObject jsonObject){
			this.message = jsonObject.optString("message");
			String colorString = jsonObject.optString("RGBColor");
			this.color = getColor(colorString);
			
			this.useBubble = false;
			useCustomCollor = true;
		}
	}
}
